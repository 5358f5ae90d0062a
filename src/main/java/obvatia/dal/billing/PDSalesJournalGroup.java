/*
 * Persists SALESJOURNALGROUP rows (code, Y/N active flag, audit user and timestamp) together with
 * their descriptions, which are kept through DescriptionObjectPDHelper. The constructor sets the
 * statement text in inherited fields, and initialize binds the helper to SALESJOURNALGROUP_DESC
 * once injection is done. getCollection and loadInfo read rows and then load each group's
 * descriptions. create and store go through createOrStore, which writes the row first and then its
 * descriptions.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SalesJournalGroup;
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
public final class PDSalesJournalGroup extends PersistenceDelegate<SalesJournalGroup> implements IPDSalesJournalGroup {

    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDSalesJournalGroup(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        // TABLE_FIELDS fixes the column order shared by CREATE and LOAD, which readDataIntoObject
        // relies on.
        TABLE_FIELDS = "salesjournalgroup_id, code, active, systemuser_id, timestamp";
        CREATE = "insert into SALESJOURNALGROUP (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?)";
        // The id is the last placeholder, after the four SET values.
        STORE = "update SALESJOURNALGROUP set code = ?, active = ?, systemuser_id = ?, timestamp = ? "
                + "  where salesjournalgroup_id = ?";
        LOAD = "select " + TABLE_FIELDS + " from SALESJOURNALGROUP where salesjournalgroup_id = ? ";
        REMOVE = "delete from SALESJOURNALGROUP" + " where " + "salesjournalgroup_id" + " = ?";
    }

    @PostConstruct
    public void initialize() {
        // Runs after constructor injection, so the helper is already set when it is pointed at the
        // description table.
        pdDescriptionObject.initialize("SALESJOURNALGROUP_DESC");
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = null;
        try {
            String sqlStatement = "SELECT SALESJOURNALGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP "
                    + "FROM SALESJOURNALGROUP WHERE 0=0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // ORDER BY is appended after any criteria so that the WHERE clause stays intact.
            sqlStatement = sqlStatement + " ORDER BY CODE";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            list = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                SalesJournalGroup salesjournalgroup = new SalesJournalGroup(id);
                salesjournalgroup.setCode(rs.getString(2));
                // Anything other than "Y", including NULL, reads as inactive.
                salesjournalgroup.setActive("Y".equals(rs.getString(3)));
                salesjournalgroup.setSystemUserID(rs.getLong(4));
                salesjournalgroup.setTimestamp(rs.getTimestamp(5));

                //
                // --------  Load Description
                //
                salesjournalgroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(salesjournalgroup.getID()));

                list.add(salesjournalgroup);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, SalesJournalGroup salesjournalgroup) throws Exception {
        ResultSet rs = null;
        try {
            stmt.setLong(1, salesjournalgroup.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Starts at column 1 because LOAD selects TABLE_FIELDS, beginning with the id.
            readDataIntoObject(rs, salesjournalgroup, 1);
            salesjournalgroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(salesjournalgroup.getID()));

        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public int readDataIntoObject(ResultSet rs, SalesJournalGroup salesjournalgroup, int idx) throws SQLException {
        salesjournalgroup.setID(rs.getLong(idx++));
        salesjournalgroup.setCode(rs.getString(idx++));
        salesjournalgroup.setActive("Y".equals(rs.getString(idx++)));
        salesjournalgroup.setSystemUserID(rs.getLong(idx++));
        salesjournalgroup.setTimestamp(rs.getTimestamp(idx++));
        return idx;
    }

    /**
     * On create the bindings are 1 id, 2 code, 3 Y/N, 4 user, 5 current time. On store they are 1
     * code, 2 Y/N, 3 user, 4 time, 5 id. Any failure from getTableNextID propagates as is.
     * Descriptions are stored only after the row write succeeds.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        SalesJournalGroup salesjournalgroup = (SalesJournalGroup) po;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "SALESJOURNALGROUP");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        stmt.setString(index++, salesjournalgroup.getCode());
        stmt.setString(index++, salesjournalgroup.isActive() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row throws NO_DATA_FOUND before any descriptions are written.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // On store, id is still 0, so descriptions are keyed by the object's existing id; on
        // create, by the new id.
        if (createOperation) {
            pdDescriptionObject.storeDescriptions(id, sysUserID, (salesjournalgroup).getAllDescriptions());
        } else {
            pdDescriptionObject.storeDescriptions(salesjournalgroup.getID(), sysUserID, (salesjournalgroup).getAllDescriptions());
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, SalesJournalGroup po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, SalesJournalGroup po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if ("active".equals(property)) {
            return "ACTIVE";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

}
