/*
 * Reads and writes STOCKTRANSFERUNIQUEITEM rows, each tying a scanned unique item to a stock
 * transfer header and optionally a line, with an acceptance flag stored as 'Y' or 'N'. The
 * constructor builds the SQL texts that the inherited persistence methods run. create and store
 * both pass the caller's prepared statement to createOrStore, which binds the columns in the order
 * CREATE or STORE expects. getCollection narrows LOAD_ALL by up to three criteria and turns each
 * row into an object through fromRSToStockTransferUniqueItem. The remaining methods run their own
 * statements on the transaction's connection to look up a work order number, mark items accepted,
 * or change a primary ID on unaccepted rows.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockTransferUniqueItem extends PersistenceDelegate<StockTransferUniqueItem> implements IPDStockTransferUniqueItem {

    /**
     * Base select with no ID filter; LOAD and getCollection both extend it, and its column order
     * is what fromRSToStockTransferUniqueItem reads by position.
     */
    private final String LOAD_ALL;

    public PDStockTransferUniqueItem() {
        // The always-true "where 0=0" lets every later filter be appended with a leading "and",
        // whether or not another filter came first.
        LOAD_ALL = " select STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, "
                   + "STOCKTRANSFERLINE_ID, UNIQUEITEM_LINK_ID,  PRIMARY_ID, ACCEPTED, "
                   + "DATEPROCESSED, PROCESSINGUSER_ID,  SYSTEMUSER_ID "
                   + " from STOCKTRANSFERUNIQUEITEM "
                   + " where 0=0";
        LOAD = LOAD_ALL + " and STOCKTRANSFERUNIQUEITEM_ID = ? ";

        // Ten placeholders with the ID first and TIMESTAMP last; createOrStore binds in exactly
        // this order when creating.
        CREATE = " insert into STOCKTRANSFERUNIQUEITEM ( STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, "
                 + "UNIQUEITEM_LINK_ID,  PRIMARY_ID, ACCEPTED, "
                 + "DATEPROCESSED, PROCESSINGUSER_ID,  SYSTEMUSER_ID, "
                 + "TIMESTAMP ) values ( "
                 + getParams(10) + " ) ";

        // Also ten placeholders, but the ID moves to the end for the where clause, so
        // createOrStore skips the leading ID and binds it last.
        STORE = " update STOCKTRANSFERUNIQUEITEM "
                + " set  STOCKTRANSFERHEADER_ID = ?, STOCKTRANSFERLINE_ID = ?, UNIQUEITEM_LINK_ID = ?, PRIMARY_ID = ?, ACCEPTED = ?, DATEPROCESSED = ?, PROCESSINGUSER_ID = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where STOCKTRANSFERUNIQUEITEM_ID = ? ";
        REMOVE = "delete from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ?";

    }

    @Override
    public ArrayList<StockTransferUniqueItem> getCollection(obvatia.util.SelectionCriteria sc) throws obvatia.exceptions.ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        ArrayList<StockTransferUniqueItem> al = null;
        String sql = LOAD_ALL;
        // values bound to the placeholders appended below, in order
        ArrayList<Object> params = new ArrayList<>();
        // Only the accepted, stocktransferheader_id and primary_id conditions become SQL here.
        // Each one used is removed from sc, so the caller's criteria object is changed, and no
        // other condition in it is applied by this method.
        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("accepted");
            if (co != null) {
                sql += " AND accepted= ?";
                // Accepted and primary ID are converted to their string form with String.valueOf,
                // while the header ID value is bound with its own type.
                params.add(String.valueOf(co.value));
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("stocktransferheader_id");
            if (co != null) {
                sql += " AND stocktransferheader_id= ?";
                params.add(co.value);
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("primary_id");
            if (co != null) {
                sql += " AND primary_id= ?";
                params.add(String.valueOf(co.value));
                sc.removeCondition(co);
            }
        }
        try {

            stmt = con.prepareStatement(sql);
            // JDBC parameters are 1-based, hence i + 1; a null value is bound with setNull and an
            // explicit NUMERIC type.
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i) == null) {
                    stmt.setNull(i + 1, Types.NUMERIC);
                } else {
                    stmt.setObject(i + 1, params.get(i));
                }
            }
            rs = stmt.executeQuery();
            // The fetch size only seeds the list's initial capacity; the list still grows to hold
            // every row.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                StockTransferUniqueItem sth = fromRSToStockTransferUniqueItem(rs);
                al.add(sth);
            }
        } catch (Exception e) {
            // Any failure, SQL errors included, goes to the shared server exception handler, and
            // the result set and statement are closed in every case.
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
        } finally {
            obvatia.dal.DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public long create(java.sql.PreparedStatement stmt, StockTransferUniqueItem po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(java.sql.PreparedStatement stmt, StockTransferUniqueItem po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Shared binder for both statements. Example for create: idx 1 gets the new ID, 2 the header
     * ID, 3 the line, 4 the item link, 5 the primary ID, 6 Y/N, 7 the date, 8 the processing user,
     * 9 sysUserID and 10 the timestamp. For store the same values fill 1 to 9 and the existing ID
     * fills 10. The header must be set, since its ID is read without a null check.
     */
    public long createOrStore(java.sql.PreparedStatement stmt, StockTransferUniqueItem stu, long sysUserID, boolean createOperation) throws Exception {
        long id = stu.getID();
        int idx = 1;
        if (createOperation) {
            // A fresh ID comes from the table's next-ID helper on the current transaction
            // connection and is written back to the object before the insert executes.
            id = getTableNextID(obvatia.dal.Transaction.getConnection(), "STOCKTRANSFERUNIQUEITEM");

            stmt.setLong(idx++, id);

            stu.setID(id);
        }

        stmt.setLong(idx++, stu.getStockTransferHeader().getID());

        // Optional references are bound as typed SQL NULLs rather than zero, so the column stays
        // empty.
        if (stu.getStockTransferLine() != null) {
            stmt.setLong(idx++, stu.getStockTransferLine().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        if (stu.getUniqueItemLink() != null) {
            stmt.setLong(idx++, stu.getUniqueItemLink().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        stmt.setString(idx++, stu.getPrimaryId());

        // Stored as 'Y' or 'N', matching the "Y" test in fromRSToStockTransferUniqueItem and the
        // Accepted filters in the update methods.
        stmt.setString(idx++, stu.isAccepted() ? "Y" : "N");

        if (stu.getDateProcessed() != null) {
            stmt.setDate(idx++, stu.getDateProcessed());
        } else {
            stmt.setNull(idx++, Types.DATE);
        }

        if (stu.getProcessingUser() != null) {
            stmt.setLong(idx++, stu.getProcessingUser().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        // SYSTEMUSER_ID records the sysUserID argument, not any user held on the object; the
        // timestamp is the current server time.
        stmt.setLong(idx++, sysUserID);

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(idx++, stu.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // For store this is the object's existing ID; for create it is the newly allocated one.
        return id;
    }

    /**
     * Maps one row by column position in LOAD_ALL's order. getLong returns 0 for SQL NULL, so each
     * nullable ID is followed by wasNull to tell a missing reference from ID 0. Referenced objects
     * are created holding only their ID, and accepted is true only for exactly "Y".
     */
    public StockTransferUniqueItem fromRSToStockTransferUniqueItem(java.sql.ResultSet rs) throws SQLException {
        long id = rs.getLong(1);
        StockTransferUniqueItem stu = new StockTransferUniqueItem(id);

        long headerId = rs.getLong(2);
        if (rs.wasNull()) {
            stu.setStockTransferHeader(null);
        } else {
            stu.setStockTransferHeader(new StockTransferHeader(headerId));
        }
        long lineId = rs.getLong(3);
        if (rs.wasNull()) {
            stu.setStockTransferLine(null);
        } else {
            stu.setStockTransferLine(new StockTransferLine(lineId));
        }
        long linkId = rs.getLong(4);
        if (rs.wasNull()) {
            stu.setUniqueItemLink(null);
        } else {
            stu.setUniqueItemLink(new UniqueItemPool(linkId));
        }
        stu.setPrimaryId(rs.getString(5));

        stu.setAccepted("Y".equals(rs.getString(6)));

        stu.setDateProcessed(rs.getDate(7));

        long processingUserId = rs.getLong(8);
        if (rs.wasNull()) {
            stu.setProcessingUser(null);
        } else {
            stu.setProcessingUser(new SysUserProfile(processingUserId));
        }

        long systemUserId = rs.getLong(9);
        if (rs.wasNull()) {
            stu.setSystemUser(null);
        } else {
            stu.setSystemUser(new SysUserProfile(systemUserId));
        }
        return stu;
    }

    /**
     * Returns the update text built in the constructor; getCreateDeclaration does the same for the
     * insert text.
     */
    public String getStoreDeclaration() {
        return STORE;
    }

    public String getCreateDeclaration() {
        return CREATE;
    }

    /**
     * Finds the work order number for the item with this primary ID by joining the item's header
     * to its stock delivery work order. The value is placed in the SQL text with each single quote
     * doubled, as SQL string literals require. The single column result is turned into a String,
     * or null when nothing is returned.
     */
    @Override
    public String getWOFromStockTransferUniqueItem(String IDCode) throws obvatia.exceptions.ServerArchipelException {
        String sql = " SELECT WO.WORKORDERNUMBER "
                     + " FROM WORKORDER WO, STOCKTRANSFERHEADER STH, "
                     + "STOCKTRANSFERUNIQUEITEM STUI "
                     + " WHERE STUI.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                     + " AND STH.STOCKDELIVERYWORKORDER_ID = WO.WORKORDER_ID "
                     + " AND STUI.PRIMARY_ID='" + String.valueOf(IDCode).replace("'", "''") + "'";
        Object obj = selectOneColumnGeneric(sql);
        String woNumber = (obj != null) ? obj.toString() : null;
        return woNumber;
    }

    @Override
    public void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID, long stockTransferLineID, long uniqueitemLinkId) throws obvatia.exceptions.ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = " UPDATE STOCKTRANSFERUNIQUEITEM STU "
                                  + " SET STU.Accepted = 'Y' "
                                  + " WHERE STU.STOCKTRANSFERHEADER_ID=? AND STU.STOCKTRANSFERLINE_ID = ? AND STU.UNIQUEITEM_LINK_ID=? "
                                  + " AND STU.Accepted = 'N'";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockTransferHeaderID);
            stmt.setLong(2, stockTransferLineID);
            stmt.setLong(3, uniqueitemLinkId);

            stmt.executeUpdate();

        } catch (Exception e) {
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
        } finally {
            try {
                obvatia.dal.DbUtils.close(stmt);
            } catch (Exception e1) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e1);
            }
        }
    }

    /**
     * Empty body, so a call leaves obj unchanged.
     */
    @Override
    @Deprecated
    public void loadInfo(java.sql.PreparedStatement stmt, StockTransferUniqueItem obj) throws Exception {

    }

    @Override
    public void updatePrimaryIDForStockTransferUniqueItem(long uniqueitemId, String oldPrimaryID, String newPrimaryID) throws obvatia.exceptions.ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = " UPDATE STOCKTRANSFERUNIQUEITEM STU "
                                  + " SET STU.primary_id= ? "
                                  + " WHERE STU.primary_id= ? AND "
                                  + " STU.UNIQUEITEM_LINK_ID= ? "
                                  + " AND STU.Accepted = 'N'";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, newPrimaryID);
            stmt.setString(2, oldPrimaryID);
            stmt.setLong(3, uniqueitemId);
            stmt.executeUpdate();

        } catch (Exception e) {
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
        } finally {
            try {
                obvatia.dal.DbUtils.close(stmt);
            } catch (Exception e1) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e1);
            }
        }

    }
}
