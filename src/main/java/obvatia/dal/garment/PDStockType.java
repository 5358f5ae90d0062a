/*
 * Persists stock types in STOCKTYPE, each with a code, a factory description and a Y/N active
 * flag. Their translated descriptions are kept through a DescriptionObjectPDHelper that is set to
 * STOCKTYPE_DESC after construction. create and store bind the caller's prepared statement in the
 * column order of CREATE and STORE, then write the descriptions under the same ID. getCollection
 * and loadInfo read the row and load the descriptions for each stock type. getDBColumnByProperty
 * maps the two supported property names to qualified columns.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDStockType extends PersistenceDelegate<StockType> implements IPDStockType {

    /**
     * Handles the description rows keyed by stock type ID; it is bound to its table only once
     * initialize has run.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDStockType(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        CREATE = "insert into STOCKTYPE "
                 + "(stocktype_id, code,  factorydescription , active , systemuser_id, timestamp) values "
                 + "(" + getParams(6) + ")";
        LOAD = "select stocktype_id, code, "
               + "    factorydescription , active , systemuser_id, timestamp "
               + " from STOCKTYPE where stocktype_id = ? ";
        // ID is last in STORE but first in CREATE, so store binds it after the timestamp while
        // create binds it first.
        STORE = "update STOCKTYPE set code = ?,  factorydescription = ?, active = ?, "
                + " systemuser_id = ?, timestamp = ? "
                + "  where stocktype_id = ? ";
        REMOVE = "delete from STOCKTYPE where stocktype_id = ? ";

    }

    /**
     * Runs once after injection, so the helper is bound to STOCKTYPE_DESC before any persistence
     * method uses it.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObject.initialize("STOCKTYPE_DESC");
    }

    @Override
    public void store(PreparedStatement stmt, StockType stockType, long sysUserID) throws Exception {

        int col = 1;

        stmt.setString(col++, stockType.getCode());
        stmt.setString(col++, stockType.getFactoryDescription());
        stmt.setString(col++, stockType.isActive() ? "Y" : "N");

        stmt.setLong(col++, sysUserID);
        stmt.setTimestamp(col++, new java.sql.Timestamp(System.currentTimeMillis()));

        stmt.setLong(col++, stockType.getID());
        int rows = stmt.executeUpdate();
        // A missing row throws NO_DATA_FOUND before any description is written, so descriptions
        // are never saved for a stock type that was not updated.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        pdDescriptionObject.storeDescriptions(stockType.getID(), sysUserID, stockType.getAllDescriptions());
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {

            String sqlStatement = "SELECT stocktype_id, code, factorydescription, active, systemuser_id, timestamp "
                                  + "  FROM STOCKTYPE ";
            // WHERE and its bind values are added only when the criteria produce a clause; when
            // getSQLWhere returns null, every stock type is returned.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            }

            stmt = conn.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int col = 1;

                long id = rs.getLong(col++);

                StockType stockType = new StockType(id);

                stockType.setCode(rs.getString(col++));
                stockType.setFactoryDescription(rs.getString(col++));

                stockType.setActive("Y".equals(rs.getString(col++)));

                stockType.setSystemUserID(rs.getLong(col++));
                stockType.setTimestamp(rs.getTimestamp(col++));

                // Descriptions are fetched per row, so a list of n stock types costs n further
                // description loads.
                stockType.setAllDescriptions(pdDescriptionObject.loadDescriptions(stockType.getID()));

                al.add(stockType);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, StockType stockType) throws Exception {

        // col is 2 after the ID is bound, and since LOAD selects stocktype_id first, reading
        // continues from column 2 (code) with the same counter.
        int col = 1;
        
        stmt.setLong(col++, stockType.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                stockType.setCode(rs.getString(col++));
                stockType.setFactoryDescription(rs.getString(col++));

                stockType.setActive("Y".equals(rs.getString(col++)));

                stockType.setSystemUserID(rs.getLong(col++));
                stockType.setTimestamp(rs.getTimestamp(col++));

                stockType.setAllDescriptions(pdDescriptionObject.loadDescriptions(stockType.getID()));
            } else {
                // No row for the ID is reported as NO_DATA_FOUND; only the result set is closed
                // here, and the statement stays with the caller.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public long create(PreparedStatement stmt, StockType stockType, long sysUserID) throws Exception {
        // The new ID is set on the object before the insert and then used for the descriptions;
        // unlike store, the row count is not checked.
        long id = 0;
        id = getTableNextID(Transaction.getConnection(), "STOCKTYPE");
        int col = 1;

        stmt.setLong(col++, id);
        stockType.setID(id);

        stmt.setString(col++, stockType.getCode());
        stmt.setString(col++, stockType.getFactoryDescription());

        stmt.setString(col++, stockType.isActive() ? "Y" : "N");

        stmt.setLong(col++, sysUserID);
        stmt.setTimestamp(col++, new java.sql.Timestamp(System.currentTimeMillis()));

        stmt.execute();
        pdDescriptionObject.storeDescriptions(id, sysUserID, stockType.getAllDescriptions());
        return id;
    }
    
    @Override
    public String getDBColumnByProperty(String property) {
        // Matching is exact and case-sensitive; any other name throws IllegalArgumentException,
        // and a null property throws NullPointerException from equals.
        if (property.equals("code")) {
            return "StockType.CODE";
        } else if (property.equals("factorydescription")) {
            return "StockType.FACTORYDESCRIPTION";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }

    }

}
