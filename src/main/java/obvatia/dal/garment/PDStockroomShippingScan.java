/*
 * Reads and writes rows of the STOCKROOMSHIPPINGSCAN table over JDBC, each row tying a
 * workstation, a unique item and a work order line to the user and time of the scan. The
 * constructor hands the insert, update and delete SQL to PDPOChild, and create and store bind
 * values into the given statement through createOrStore, in the column order of that SQL. The
 * other public methods each take the connection from Transaction, run one query or delete, close
 * only the result set and statement, and pass any exception to ExceptionHandlerServer.
 * getAllShippingDetails joins the unique items issued by a work order with product and size
 * descriptions in one language and flags which of them have been scanned at a workstation.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOStockroomShippingDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockroomShippingScan extends PDPOChild<StockroomShippingScan> implements IPDStockroomShippingScan {
    public PDStockroomShippingScan() {
        // The SQL builders are static so they can run inside the super call, before the instance
        // exists.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    // Standard Operations

    @Override
    public ArrayList<StockroomShippingScan> loadAll(long parentID) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<StockroomShippingScan> al = null;
        try {
            // 0=0 is always true, so every scan row is read; parentID plays no part in the query.
            String loadAll = getSQLSelectAll();

            stmtLoadAll = con.prepareStatement(loadAll);

            rs = stmtLoadAll.executeQuery();
            // The list is created only after the query succeeds, so if handle returns after an
            // earlier failure the method returns null rather than an empty list.
            al = new ArrayList<StockroomShippingScan>();
            while (rs.next()) {
                long id = rs.getLong(1);
                // The index skips column 1 (WORKSTATION_ID). The id passed to the constructor
                // and the workstation come from that same column.
                int index = 1;
                index++;
                StockroomShippingScan stockroomshippingscan = new StockroomShippingScan(id);
                stockroomshippingscan.setWorkstation(new Workstation(id));
                // Set UniqueItem
                stockroomshippingscan.setUniqueItem(new UniqueItemLink(rs.getLong(index++)));
                // Set WorkOrderLine
                stockroomshippingscan.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
                // Set SystemUser
                stockroomshippingscan.setSystemUserID(rs.getLong(index++));
                // Set TimeStamp
                stockroomshippingscan.setTimestamp(rs.getTimestamp(index++));
                al.add(stockroomshippingscan);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection from Transaction stays
            // open for later calls.
            DbUtils.close(rs, stmtLoadAll);
        }

        return al;
    }

    @Override
    public void load(StockroomShippingScan stockroomshippingscan) throws ServerArchipelException {
        int index = 1;
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomshippingscan.getID());

            index++;
            rs = stmt.executeQuery();

            // UniqueItem
            if (rs.next()) {
                // Reading restarts at column 2 because column 1 is the workstation, which load
                // does not copy into the object.
                index = 2;
                stockroomshippingscan.setUniqueItem(new UniqueItemLink(rs.getLong(index++)));

                // WorkOrderLine
                stockroomshippingscan.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));

                // SystemUser
                stockroomshippingscan.setSystemUserID(rs.getLong(index++));

                // TimeStamp
                stockroomshippingscan.setTimestamp(rs.getTimestamp(index++));
            } else {
                // No data found
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            // The NO_DATA_FOUND SQLException thrown when no row matches is caught here too, so a
            // missing scan reaches the caller only through handle, like any other failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Parameter order must match the insert column list: workstation, unique item, work order
     * line, user, timestamp; an update binds user and timestamp first and then workstation, unique
     * item and work order line, the row's key in its where clause. The timestamp is the server
     * clock at call time, not the value held by the object. The returned id is always 0 because
     * no generated key is read back.
     */
    public long createOrStore(PreparedStatement stmt, StockroomShippingScan stockroomshippingscan, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        // Example for an update: workstation, unique item and work order line go to parameters 3,
        // 4 and 5, then index resets to 1 so user and timestamp take 1 and 2; for an insert the
        // same calls fill 1 through 5 in order.
        int index = createOperation ? 1 : 3;

        // Workstation, unique item and work order line must all be set on the object, since their
        // IDs are read without a null check.
        stmt.setLong(index++, stockroomshippingscan.getWorkstation().getID());

        stmt.setLong(index++, stockroomshippingscan.getUniqueItem().getID());

        stmt.setLong(index++, stockroomshippingscan.getWorkOrderLine().getID());

        if (!createOperation) {
            index = 1;
        }
        stmt.setLong(index++, sysUserID);

        // Set TimeStamp
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // The statement is executed here, so callers of create and store only supply a prepared
        // statement.
        int rows = stmt.executeUpdate();

        // nothing has been stored
        if (!createOperation && rows == 0) {
            // An update that matched no row is reported as NO_DATA_FOUND; an insert's row count is
            // not checked.
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    // Abstract Operations

    @Override
    public long create(PreparedStatement stmt, long parentID, StockroomShippingScan stockroomshippingscan, long sysUserID) throws SQLException {

        // parentID is not used; the scan row has no parent column.
        return createOrStore(stmt, stockroomshippingscan, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, StockroomShippingScan stockroomshippingscan, long sysUserID) throws SQLException {

        createOrStore(stmt, stockroomshippingscan, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        // -1 is returned for every object, since scan rows are not keyed under a parent here.
        return -1;
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        StockroomShippingScan stockroomshippingscan = (StockroomShippingScan) po;
        // The error text is whatever the scan's toString yields.
        return stockroomshippingscan.toString();
    }

    private static String getSQLSelectAll() {
        // Same five columns, in the same order, as the insert; loadAll and load read them by
        // position.
        final String sqlstatement = " select WORKSTATION_ID, UNIQUEITEM_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from STOCKROOMSHIPPINGSCAN "
                + " where 0=0";

        return sqlstatement;
    }

    private static String getSQLSelectOneRecord() {
        final String sqlstatement = " select WORKSTATION_ID, UNIQUEITEM_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from STOCKROOMSHIPPINGSCAN "
                + " where null ";

        return sqlstatement;
    }

    private static String getSQLInsert() {
        // getParams(5) supplies the values list for the five listed columns, which createOrStore
        // binds 1 to 5 in this order.
        final String sqlstatement = " insert into STOCKROOMSHIPPINGSCAN "
                + " (WORKSTATION_ID, UNIQUEITEM_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(5) + " )";

        return sqlstatement;
    }

    private static String getSQLUpdate() {
        // The row is found by its three ID columns and only user and timestamp change; these two
        // placeholders come first, which is why createOrStore starts an update at index 3.
        final String sqlstatement = " update STOCKROOMSHIPPINGSCAN "
                + " set  SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where WORKSTATION_ID = ? and UNIQUEITEM_ID = ? and WORKORDERLINE_ID = ? ";

        return sqlstatement;
    }

    private static String getSQLDelete() {
        final String sqlstatement = " delete from STOCKROOMSHIPPINGSCAN where null ";
        return sqlstatement;
    }

    private static String getLockAndGetUpdateInfo() {
        final String sqlstatement = " select SYSTEMUSER_ID, TIMESTAMP from STOCKROOMSHIPPINGSCAN where null for update ";

        return sqlstatement;
    }

    @Override
    public void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException {
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "delete from STOCKROOMSHIPPINGSCAN SSS where SSS.WORKSTATION_ID = ?\n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workstationID);

            // Rows affected are not checked, so a workstation with no scans is not an error.
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void removeStockroomShippingScansForWorkOrder(long workOrderID) throws ServerArchipelException {
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The correlated exists removes only scans whose work order line belongs to the given
            // work order, leaving scans on lines of other orders in place.
            String sqlStatement = "delete from STOCKROOMSHIPPINGSCAN SSS\n" + " where exists (select 1\n"
                    + "          from WORKORDERLINE WOL\n" + "         where WOL.WORKORDERLINE_ID = SSS.WORKORDERLINE_ID\n"
                    + "           and WOL.WORKORDER_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workOrderID);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getScannedShippingQtyForWOL(long workOrderLineID, long workstationID) throws ServerArchipelException {
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int qty = 0;

        try {
            // Counting the column skips rows whose UNIQUEITEM_ID is null; with no matching rows
            // the count is 0.
            String sqlStatement = " select count(SSS.UNIQUEITEM_ID)\n" + "  from STOCKROOMSHIPPINGSCAN SSS\n"
                    + " where SSS.WORKSTATION_ID = ?\n" + "   and SSS.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // Parameters are bound workstation first to match the where clause, though the method
            // takes the work order line first.
            stmt.setLong(idx++, workstationID);
            stmt.setLong(idx++, workOrderLineID);

            rs = stmt.executeQuery();

            // An aggregate without group by always returns exactly one row, so next() needs no
            // check.
            rs.next();
            qty = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Cleaning up
            // -----------------
            DbUtils.close(rs, stmt);
        }
        return qty;
    }

    @Override
    public List<DTOStockroomShippingDetails> getAllShippingDetails(long workOrderID, long workstationID,
                                                                   long languageID) throws ServerArchipelException {
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOStockroomShippingDetails> dtoList = new ArrayList<DTOStockroomShippingDetails>();

        try {
            // The count subquery gives, per unique item, how many scans it has at this workstation
            // on lines of the work order that issued it; the secondary ID comes from a scalar
            // subquery and is null when the item has none.
            String sqlStatement = " select P.CODE,\n" + "       PD.DESCRIPTION,\n" + "       SDD.DESCRIPTION,\n"
                    + "       UI.PRIMARYID,\n" + "       (select SUI.SECONDARYID\n"
                    + "          from SECONDARYUNIQUEITEM SUI\n"
                    + "         where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID),\n" + "       (select count(1)\n"
                    + "          from STOCKROOMSHIPPINGSCAN SSS, WORKORDERLINE WOL\n"
                    + "         where SSS.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
                    + "           and SSS.WORKSTATION_ID = ?\n"
                    + "           and SSS.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                    + "           and WOL.WORKORDER_ID = UIFI.ISSUEDBYWORKORDER_ID)\n"
                    + "  from UNIQUEITEMFIXEDINFO UIFI,\n" + "       UNIQUEITEM          UI,\n"
                    + "       PRODUCT             P,\n" + "       PRODUCT_DESC        PD,\n"
                    + "       SIZEDEFINITION      SD,\n" + "       SIZEDEFINITION_DESC SDD\n"
                    + " where UIFI.ISSUEDBYWORKORDER_ID = ?\n" + "   and UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
                    + "   and UI.PRODUCT_ID = P.PRODUCT_ID\n" + "   and UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n"
                    + "   and P.PRODUCT_ID = PD.PRODUCT_ID\n" + "   and PD.LANGUAGE_ID = ?\n"
                    + "   and SD.SIZEDEFINITION_ID = SDD.SIZEDEFINITION_ID\n" + "   and SDD.LANGUAGE_ID = ?\n"
                    + "   and UI.STAY_ID <> ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Bind order follows the placeholders in the text: workstation in the count subquery,
            // work order, language for product then size descriptions, and the stay ID last.
            stmt.setLong(index++, workstationID);
            stmt.setLong(index++, workOrderID);
            stmt.setLong(index++, languageID);
            stmt.setLong(index++, languageID);
            // Items whose STAY_ID equals the one obtained from the app server for the session's
            // locale are left out of the result.
            stmt.setLong(index, AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));

            rs = stmt.executeQuery();

            while (rs.next()) {
                int idx = 1;

                DTOStockroomShippingDetails dto = new DTOStockroomShippingDetails();

                dto.setProductCode(rs.getString(idx++));

                dto.setProductDescription(rs.getString(idx++));

                dto.setSizeDescription(rs.getString(idx++));

                dto.setPrimaryID(rs.getString(idx++));

                String secondaryID = rs.getString(idx++);
                // wasNull is checked right after getString on the same column, so setSecondaryID
                // is only called when a secondary ID exists.
                if (!rs.wasNull()) {
                    dto.setSecondaryID(secondaryID);
                }

                int countStockroomShippingScans = rs.getInt(idx++);
                // Example: an item scanned twice at this workstation yields 2 and the flag is
                // true; zero scans leave it false.
                dto.setContainingStockroomShippingScans(countStockroomShippingScans > 0);

                dtoList.add(dto);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Cleaning up
            // -----------------
            DbUtils.close(rs, stmt);
        }
        // dtoList is created before the try, so with no matching items the result is an empty
        // list, not null.
        return dtoList;
    }

    @Override
    public boolean existsStockroomShippingScan(long workstationID, long uniqueItemID) throws ServerArchipelException {
        Connection con;

        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
            String sqlStatement = " select COUNT(1)\n" + "  from STOCKROOMSHIPPINGSCAN SSS\n"
                    + " where SSS.WORKSTATION_ID = ?\n" + "   and SSS.UNIQUEITEM_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workstationID);

            stmt.setLong(2, uniqueItemID);

            rs = stmt.executeQuery();
            rs.next();
            // COUNT always returns one row, so the result is true for one or more matching scans
            // and false for none.
            result = rs.getInt(1) > 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Cleaning up
            // -----------------
            DbUtils.close(rs, stmt);
        }
        return result;
    }
}
