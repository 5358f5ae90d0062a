/*
 * Maps ActiveStockDeliveryDetail objects to rows of the ACTIVESTOCKDELIVERYDETAIL table, as
 * children of an active stock delivery. The constructor hands the insert, update and delete SQL to
 * the PDPOChild base. create and store receive an already prepared statement and both route
 * through createOrStore, which binds fields in the column order of those statements. The readers
 * build objects from a result set, turning each nullable foreign key into an id-only reference
 * object or null. loadAll also fills section and location from a joined location row, and errors
 * in the query methods are passed to ExceptionHandlerServer.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ActiveStockDelivery;
import obvatia.bl.scan.ActiveStockDeliveryDetail;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDActiveStockDeliveryDetail extends PDPOChild<ActiveStockDeliveryDetail> implements IPDActiveStockDeliveryDetail {

    /**
     * The statement texts come from static helpers because instance methods cannot be called in
     * the argument list of super.
     */
    public PDActiveStockDeliveryDetail() {
        super(getSQLInsert(),
                getSQLUpdate(),
                getSQLDelete());
    }

    @Override
    public ArrayList<ActiveStockDeliveryDetail> loadAll(long parentID) throws ServerArchipelException {
        // Unfiltered form that returns every detail of the parent delivery.
        return loadAll(parentID, false);
    }

    @Override
    public ArrayList<ActiveStockDeliveryDetail> loadAll(long parentID, boolean quitMats) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<ActiveStockDeliveryDetail> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            // The condition is appended after the parent placeholder, so it narrows the parent
            // filter to rows with DETAILINFO 6 while parameter 1 stays the parent id.
            if (quitMats) {
                sqlStatement += " AND DETAILINFO = " + 6;
            }
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            al = new ArrayList<ActiveStockDeliveryDetail>();
            // Columns are read strictly in the order of getSQLSelectAll through index. Adding or
            // reordering a column there requires the matching change here.
            while (rs.next()) {
                int index = 1;
                ActiveStockDeliveryDetail activestockdeliverydetail = new ActiveStockDeliveryDetail(rs.getLong(index++));

                long id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing foreign key
                // apart from id 0. The same pattern repeats for each nullable reference below.
                if (rs.wasNull()) {
                    activestockdeliverydetail.setActiveStockDelivery(null);
                } else {
                    activestockdeliverydetail.setActiveStockDelivery(new ActiveStockDelivery(id));
                }
                activestockdeliverydetail.setUniqueID(rs.getString(index++));
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    activestockdeliverydetail.setActiveStockLocation(null);
                } else {
                    activestockdeliverydetail.setActiveStockLocation(new ActiveStockLocation(id));
                }
                activestockdeliverydetail.setDetailInfo(rs.getInt(index++));
                long id1 = rs.getLong(index++);
                if (rs.wasNull()) {
                    activestockdeliverydetail.setSubstrProduct(null);
                } else {
                    activestockdeliverydetail.setSubstrProduct(new Product(id1));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    activestockdeliverydetail.setSubstrSizedefinition(null);
                } else {
                    activestockdeliverydetail.setSubstrSizedefinition(new SizeDefinition(id));
                }
                activestockdeliverydetail.setSystemUserID(rs.getLong(index++));
                activestockdeliverydetail.setTimestamp(rs.getTimestamp(index++));
                // section and location come from the joined ACTIVESTOCKLOCATION row
                if (activestockdeliverydetail.getActiveStockLocation() != null) {
                    // When the location key is null, the outer join also yields null section and
                    // location, so skipping them loses nothing. index is not advanced in that
                    // case, which works only because these are the last two columns.
                    activestockdeliverydetail.getActiveStockLocation().setSection(rs.getString(index++));
                    activestockdeliverydetail.getActiveStockLocation().setLocation(rs.getString(index++));
                }
                al.add(activestockdeliverydetail);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Holds an empty list when the parent has no details. It is still null if the query failed
        // before the list was created and the handler did not throw.
        return al;
    }

    @Override
    public void load(ActiveStockDeliveryDetail activestockdeliverydetail) throws ServerArchipelException {
        int index = 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The single-record select has no join, so unlike loadAll, section and location of the
            // location reference are left unset.
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, activestockdeliverydetail.getID());
            index++;
            rs = stmt.executeQuery();
            // A missing row is raised as SQLException with NO_DATA_FOUND, which the catch below
            // hands to ExceptionHandlerServer.
            if (!rs.next()) {
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the id the object already holds.
            index = 2;
            long id4 = rs.getLong(index++);
            if (rs.wasNull()) {
                activestockdeliverydetail.setActiveStockDelivery(null);
            } else {
                activestockdeliverydetail.setActiveStockDelivery(new ActiveStockDelivery(id4));
            }
            activestockdeliverydetail.setUniqueID(rs.getString(index++));
            long id5 = rs.getLong(index++);
            if (rs.wasNull()) {
                activestockdeliverydetail.setActiveStockLocation(null);
            } else {
                activestockdeliverydetail.setActiveStockLocation(new ActiveStockLocation(id5));
            }
            activestockdeliverydetail.setDetailInfo(rs.getInt(index++));
            long id6 = rs.getLong(index++);
            if (rs.wasNull()) {
                activestockdeliverydetail.setSubstrProduct(null);
            } else {
                activestockdeliverydetail.setSubstrProduct(new Product(id6));
            }
            long id7 = rs.getLong(index++);
            if (rs.wasNull()) {
                activestockdeliverydetail.setSubstrSizedefinition(null);
            } else {
                activestockdeliverydetail.setSubstrSizedefinition(new SizeDefinition(id7));
            }
            activestockdeliverydetail.setSystemUserID(rs.getLong(index++));
            activestockdeliverydetail.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds every column of the insert or update statement and executes it. On create the new id
     * goes first, matching the insert column list, so every later parameter shifts by one. On
     * update the id is bound last for the WHERE clause. For example, the delivery id is parameter
     * 2 and the timestamp 9 on create, but 1 and 8 on update, with the id at 9.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int rows;
        ActiveStockDeliveryDetail activestockdeliverydetail = (ActiveStockDeliveryDetail) po;
        int index = 1;
        if (createOperation) {
            try {
                // A failure to obtain the next id is rethrown as SQLException with a localized
                // message, so callers see the same exception type as for a failed execute.
                id = getTableNextID(Transaction.getConnection(), "ACTIVESTOCKDELIVERYDETAIL");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The id is written back to the object before the insert runs, so it stays set even if
            // executeUpdate later fails.
            activestockdeliverydetail.setID(id);
            stmt.setLong(1, activestockdeliverydetail.getID());
            index++;
        }
        if (activestockdeliverydetail.getActiveStockDelivery() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, activestockdeliverydetail.getActiveStockDelivery().getID());
        }
        index++;
        stmt.setString(index++, activestockdeliverydetail.getUniqueID());
        if (activestockdeliverydetail.getActiveStockLocation() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, activestockdeliverydetail.getActiveStockLocation().getID());
        }
        index++;
        stmt.setInt(index++, activestockdeliverydetail.getDetailInfo());
        if (activestockdeliverydetail.getSubstrProduct() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, activestockdeliverydetail.getSubstrProduct().getID());
        }
        index++;
        if (activestockdeliverydetail.getSubstrSizedefinition() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, activestockdeliverydetail.getSubstrSizedefinition().getID());
        }
        index++;
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the value held by the object, and
        // the object's own timestamp is not changed here.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        rows = stmt.executeUpdate();
        // An update that touched no row means no row with that id exists, and this is reported as
        // NO_DATA_FOUND. Inserts are not checked this way.
        if (!createOperation && (rows == 0)) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns the new id on create and 0 on store.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ActiveStockDeliveryDetail po, long sysUserID) throws SQLException {
        // parentID is not used. The parent key is bound from the object's ActiveStockDelivery
        // instead.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ActiveStockDeliveryDetail po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        ActiveStockDeliveryDetail activestockdeliverydetail = (ActiveStockDeliveryDetail) po;
        // Requires a non-null ActiveStockDelivery; a detail without one throws
        // NullPointerException here.
        return activestockdeliverydetail.getActiveStockDelivery().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        ActiveStockDeliveryDetail activestockdeliverydetail = (ActiveStockDeliveryDetail) po;
        return activestockdeliverydetail.toString();
    }

    private static String getSQLSelectAll() {
        // This column order defines the read order in loadAll. The WHERE clause ends with the
        // parent placeholder so that loadAll can append further conditions.
        return "select A.ACTIVESTOCKDELIVERYDETAIL_ID, A.ACTIVESTOCKDELIVERY_ID, A.UNIQUEID, A.ACTIVESTOCKLOCATION_ID, A.DETAILINFO, A.SUBSTRPRODUCT_ID, A.SUBSTRSIZEDEFINTION_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, B.SECTION, B.LOCATION  from  ACTIVESTOCKDELIVERYDETAIL A LEFT OUTER JOIN ACTIVESTOCKLOCATION B ON  A.ACTIVESTOCKLOCATION_ID = B.ACTIVESTOCKLOCATION_ID where A.ACTIVESTOCKDELIVERY_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        return "select ACTIVESTOCKDELIVERYDETAIL_ID, ACTIVESTOCKDELIVERY_ID, UNIQUEID, ACTIVESTOCKLOCATION_ID, DETAILINFO, SUBSTRPRODUCT_ID, SUBSTRSIZEDEFINTION_ID, SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ?";
    }

    private static String getSQLInsert() {
        // Nine columns with the id first, in the order createOrStore binds them on create.
        return "insert into ACTIVESTOCKDELIVERYDETAIL (ACTIVESTOCKDELIVERYDETAIL_ID, ACTIVESTOCKDELIVERY_ID, UNIQUEID, ACTIVESTOCKLOCATION_ID, DETAILINFO, SUBSTRPRODUCT_ID, SUBSTRSIZEDEFINTION_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(9) + " )";
    }

    private static String getSQLUpdate() {
        // Same column order as the insert minus the id, which moves to the WHERE clause as the
        // ninth parameter.
        return "update ACTIVESTOCKDELIVERYDETAIL set ACTIVESTOCKDELIVERY_ID = ?, UNIQUEID = ?, ACTIVESTOCKLOCATION_ID = ?, DETAILINFO = ?, SUBSTRPRODUCT_ID = ?, SUBSTRSIZEDEFINTION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where ACTIVESTOCKDELIVERYDETAIL_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // FOR UPDATE locks the selected row until the surrounding transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ? for update ";
    }

    @Override
    public int getNoOfEmergencyDetails(long parentID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts details of the parent whose DETAILINFO equals the value bound as parameter 2.
            String sqlStatement = "select count(a.activestockdeliverydetail_id) from activestockdeliverydetail a where a.activestockdelivery_id = ? and a.detailinfo = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            // Only code 4 is counted here, while the quitMats filter in loadAll uses 6.
            stmt.setInt(2, 4);

            rs = stmt.executeQuery();
            // A COUNT query always returns one row, so this branch is only a guard. When no
            // details match, getInt yields 0.
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when an exception was handled without being rethrown, and the count is then
        // reported as 0.
        return 0;

    }

    @Override
    public void removeActiveStockDetail(String primaryID, long activeStockID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();
            // Deletes by delivery and unique id rather than by primary key, so every detail of
            // that delivery with the same uniqueid is removed. Deleting nothing is not treated as
            // an error.
            String sqlStatement = "delete from activestockdeliverydetail asdd\n"
                    + "where asdd.activestockdelivery_id = ?\n"
                    + "and asdd.uniqueid = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, activeStockID);
            stmt.setString(2, primaryID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);

        }

    }
}
