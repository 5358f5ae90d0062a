/*
 * Persists SAFETYCHECKPERTRUCK rows, each linking a safety check to a truck with the date of its
 * last check. The constructor hands the id-keyed insert, update and delete SQL to PDPOChild and
 * sets the single-row load and row-lock queries. create and store bind those statements through
 * the public createOrStore. A second path (createSafetyCheckPerTruck, storeSafetyCheckPerTruck,
 * removeSafetyCheckPerTruck) prepares its own statements on the Transaction connection, and its
 * update and delete match rows by truck id and safety check id instead of row id. getCollection
 * joins TRUCK and SAFETYCHECK, so selection criteria are expressed as the columns returned by
 * getDBColumnByProperty.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDSafetyCheckPerTruck extends PDPOChild<SafetyCheckPerTruck> implements IPDSafetyCheckPerTruck {

    /**
     * LOAD is the by-id select used by loadInfo. LOCK_AND_GET_UPD_INFO reads SYSTEMUSER_ID and
     * TIMESTAMP with FOR UPDATE, which holds a lock on that row until the transaction ends.
     */
    public PDSafetyCheckPerTruck() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; a value of 0 still yields a
            // list that grows as rows are added.
            list = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 was already read as the row id, so reading continues at column 2.
                int index = 1;
                ++index;
                SafetyCheckPerTruck safetycheckpertruck = new SafetyCheckPerTruck(id);
                long safetyCheckId = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what separates a missing link from
                // an id of 0.
                if (rs.wasNull()) {
                    safetycheckpertruck.setSafetyCheck(null);
                } else {
                    safetycheckpertruck.setSafetyCheck(new SafetyCheck(safetyCheckId));
                }
                long truckId = rs.getLong(index++);
                if (rs.wasNull()) {
                    safetycheckpertruck.setTruck(null);
                } else {
                    safetycheckpertruck.setTruck(new Truck(truckId));
                }
                safetycheckpertruck.setLastCheckDate(rs.getDate(index++));
                safetycheckpertruck.setSystemUserID(rs.getLong(index++));
                safetycheckpertruck.setTimestamp(rs.getTimestamp(index++));
                // load SAFETYCHECK info
                safetycheckpertruck.getSafetyCheck().setCode(rs.getString(index++));
                safetycheckpertruck.getSafetyCheck().setDescription(rs.getString(index++));
                // Columns 7 to 9 come from SAFETYCHECK B. getSafetyCheck() is not null here
                // because the inner join on SAFETYCHECK_ID drops rows whose id is NULL. A NULL
                // frequency reads as 0.
                safetycheckpertruck.getSafetyCheck().setFrequency(rs.getInt(index++));
                list.add(safetycheckpertruck);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection comes from Transaction
            // and is not closed here.
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, SafetyCheckPerTruck safetycheckpertruck) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            stmt.setLong(1, safetycheckpertruck.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Starts at column 2, skipping SAFETYCHECKPERTRUCK_ID, which the object already holds.
            index = 2;
            long safetyCheckId = rs.getLong(index++);
            if (rs.wasNull()) {
                safetycheckpertruck.setSafetyCheck(null);
            } else {
                safetycheckpertruck.setSafetyCheck(new SafetyCheck(safetyCheckId));
            }

            long truckId = rs.getLong(index++);
            if (rs.wasNull()) {
                safetycheckpertruck.setTruck(null);
            } else {
                safetycheckpertruck.setTruck(new Truck(truckId));
            }

            safetycheckpertruck.setLastCheckDate(rs.getDate(index++));
            safetycheckpertruck.setSystemUserID(rs.getLong(index++));
            safetycheckpertruck.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds either the id-keyed INSERT or UPDATE and runs it. On create the order is 1 id, 2
     * safety check, 3 truck, 4 date, 5 user, 6 timestamp. On store the new id slot is skipped and
     * the order is 1 safety check, 2 truck, 3 date, 4 user, 5 timestamp, 6 row id for the WHERE.
     * It returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        SafetyCheckPerTruck safetycheckpertruck = (SafetyCheckPerTruck) po;
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "SAFETYCHECKPERTRUCK");
            } catch (Exception ex) {
                // Any failure to get the next id is rethrown as a SQLException whose message comes
                // from the resource bundle key msgFail_to_get_nextID.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new id is written onto the object before the insert runs.
            safetycheckpertruck.setID(id);

            stmt.setLong(1, safetycheckpertruck.getID());
            ++index;
        }
        if (safetycheckpertruck.getSafetyCheck() == null) {
            // A missing link is written as a NUMERIC NULL, so the column stays empty rather than
            // holding 0.
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, safetycheckpertruck.getSafetyCheck().getID());
        }
        ++index;
        if (safetycheckpertruck.getTruck() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, safetycheckpertruck.getTruck().getID());
        }
        ++index;
        stmt.setDate(index++, safetycheckpertruck.getLastCheckDate());
        stmt.setLong(index++, sysUserID);
        // TIMESTAMP always gets the server's current time, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // Only an update that matches no row is reported as NO_DATA_FOUND. The insert's row count
        // is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, SafetyCheckPerTruck po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    @Deprecated
    protected void store(PreparedStatement stmt, long parentID, SafetyCheckPerTruck po, long sysUserID) throws Exception {
        // parentID is ignored; the row id inside po selects the row.
        store(stmt, po, sysUserID);
    }

    @Override
    public void store(PreparedStatement stmt, SafetyCheckPerTruck po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public void storeSafetyCheckPerTruck(long parentID, PersistentObject po) throws ServerArchipelException {
        // parentID is ignored. The row is located by the truck and safety check ids held in po.
        createOrStore(po, false);
    }

    @Override
    public ArrayList loadAll(long truckID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("truck", SelectionCriteria.EQUAL, truckID, SelectionCriteria.AND);
        return getCollection(sc);
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        SafetyCheckPerTruck sct = (SafetyCheckPerTruck) po;
        // The error message names the linked safety check by id, for example "SafetyCheck 42".
        return "SafetyCheck " + sct.getSafetyCheck().getID();
    }

    @Override
    protected long getParentID(PersistentObject po) {
        SafetyCheckPerTruck sct = (SafetyCheckPerTruck) po;
        if (sct.getTruck() == null) {
            return 0;
        } else {
            return sct.getTruck().getID();
        }
    }

    /**
     * Runs the child INSERT or UPDATE, and both take the row id as placeholder 1. For update, the
     * bindings are 1 id, 2 safety check, 3 truck, 4 date, 5 user, 6 timestamp, 7 truck and 8
     * safety check for the WHERE. Because the WHERE uses the same ids that are being set, this
     * path cannot move a row to another truck or check, and the truck and safety check must both
     * be set. Errors go to ExceptionHandlerServer.handle. The method returns 0 for an update.
     */
    private long createOrStore(PersistentObject po, boolean createOperation) throws ServerArchipelException {
        String sql = createOperation ? getSQLInsertChild() : getSQLUpdateChild();
        long id = 0;
        Connection con = null;
        PreparedStatement stmt = null;
        int rows = 0;
        try {
            con = Transaction.getConnection();
            stmt = con.prepareStatement(sql);
            SafetyCheckPerTruck safetycheckpertruck = (SafetyCheckPerTruck) po;
            int index = 1;
            if (createOperation) {
                try {
                    id = getTableNextID(con, "SAFETYCHECKPERTRUCK");
                } catch (Exception ex) {
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }
                safetycheckpertruck.setID(id);
                stmt.setLong(index++, id);
            } else {
                stmt.setLong(index++, safetycheckpertruck.getID());
            }
            if (safetycheckpertruck.getSafetyCheck() == null) {
                stmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                stmt.setLong(index, safetycheckpertruck.getSafetyCheck().getID());
            }
            ++index;
            if (safetycheckpertruck.getTruck() == null) {
                stmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                stmt.setLong(index, safetycheckpertruck.getTruck().getID());
            }
            ++index;
            stmt.setDate(index++, safetycheckpertruck.getLastCheckDate());
            // The user id comes from getSysUserID() rather than from a parameter, unlike the
            // public createOrStore.
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            if (!createOperation) {
                stmt.setLong(index++, safetycheckpertruck.getTruck().getID());
                stmt.setLong(index++, safetycheckpertruck.getSafetyCheck().getID());
            }
            rows = stmt.executeUpdate();

            if (!createOperation && rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                // Any exception raised while closing the statement is discarded, so it cannot
                // replace an earlier error.
                DbUtils.close(stmt);
            } catch (Exception exp) {
            }
        }
        return id;
    }

    @Override
    public long createSafetyCheckPerTruck(long parentID, PersistentObject po) throws ServerArchipelException {
        return createOrStore(po, true);
    }

    /**
     * Returns -1 without binding or executing anything.
     */
    @Override
    @Deprecated
    protected long create(PreparedStatement stmt, long parentID, SafetyCheckPerTruck po, long sysUserID) throws Exception {
        //not use this method
        return -1;
    }

    @Override
    public void removeSafetyCheckPerTruck(long parentID, long safetyCheckID) throws ServerArchipelException {
        String sql = getSQLDeleteChild();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, parentID);
            stmt.setLong(2, safetyCheckID);
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception exp) {
            }
        }
    }

    private static String getSQLInsertChild() {
        // Uses the same six columns, in the same order, as getSQLInsert. getParams(6) supplies the
        // value list.
        return "insert into " + "SAFETYCHECKPERTRUCK" + " ("
                + "SAFETYCHECKPERTRUCK_ID" + ", " + "SAFETYCHECK_ID" + ", " + "TRUCK_ID" + ", " + "LASTCHECKDATE" + ", " + "SYSTEMUSER_ID" + ", " + "TIMESTAMP"
                + ") values ("
                + getParams(6) + ")";
    }

    private static String getSQLUpdateChild() {
        // The SET list includes the row id, and the WHERE clause matches on the truck and safety
        // check pair.
        return "update " + "SAFETYCHECKPERTRUCK" + " set "
                + "SAFETYCHECKPERTRUCK_ID" + "=?, "
                + "SAFETYCHECK_ID" + " = ?, "
                + "TRUCK_ID" + "=?, "
                + "LASTCHECKDATE" + " = ?, "
                + "SYSTEMUSER_ID" + " = ?, "
                + "TIMESTAMP" + " = ? "
                + " where " + "TRUCK_ID" + "=? and "
                + "SAFETYCHECK_ID" + " = ? ";
    }

    private static String getSQLDeleteChild() {
        return "delete from " + "SAFETYCHECKPERTRUCK" + " where " + "TRUCK_ID" + "=? and "
                + "SAFETYCHECK_ID" + " = ?";
    }

    //--------------  SAFETYCHECKPERTRUCK methods ----------------------
    private static String getSQLSelectAll() {
        // Inner-joins TRUCK, which has no alias so criteria can name TRUCK columns, and
        // SAFETYCHECK as B. "0=0" lets conditions always be appended with AND. The column order
        // must match the reads in getCollection.
        return "select " + "A.SAFETYCHECKPERTRUCK_ID"
                + ", A.SAFETYCHECK_ID"
                + ", A.TRUCK_ID"
                + ", A.LASTCHECKDATE"
                + ", A.SYSTEMUSER_ID"
                + ", A.TIMESTAMP"
                + ", B.CODE"
                + ", B.DESCRIPTION"
                + ", B.FREQUENCY"
                + "  from "
                + "SAFETYCHECKPERTRUCK A, TRUCK"
                + ", SAFETYCHECK B"
                + " where 0=0 "
                + " AND A.TRUCK_ID = TRUCK.TRUCK_ID AND A.SAFETYCHECK_ID = B.SAFETYCHECK_ID ";
    }

    private static String getSQLSelectOneRecord() {
        // Has no join and reads the same first six columns in the order that loadInfo expects.
        return "select "
                + "SAFETYCHECKPERTRUCK_ID"
                + ", SAFETYCHECK_ID"
                + ", TRUCK_ID"
                + ", LASTCHECKDATE"
                + ", SYSTEMUSER_ID"
                + ", TIMESTAMP"
                + " from "
                + "SAFETYCHECKPERTRUCK"
                + " where " + "SAFETYCHECKPERTRUCK_ID" + " = ?";
    }

    private static String getSQLInsert() {
        return "insert into " + "SAFETYCHECKPERTRUCK" + " ("
                + "SAFETYCHECKPERTRUCK_ID"
                + ", SAFETYCHECK_ID"
                + ", TRUCK_ID"
                + ", LASTCHECKDATE"
                + ", SYSTEMUSER_ID"
                + ", TIMESTAMP ) values ( "
                + getParams(6) + " )";
    }

    private static String getSQLUpdate() {
        // The row id is the last placeholder, which matches the store binding order in the public
        // createOrStore.
        return "update " + "SAFETYCHECKPERTRUCK" + " set"
                + " SAFETYCHECK_ID" + " = ?,"
                + " TRUCK_ID" + " = ?,"
                + " LASTCHECKDATE" + " = ?,"
                + " SYSTEMUSER_ID" + " = ?,"
                + " TIMESTAMP" + " = ? "
                + " where " + "SAFETYCHECKPERTRUCK_ID" + " = ? ";
    }

    private static String getSQLDelete() {
        return "delete from " + "SAFETYCHECKPERTRUCK" + " where " + "SAFETYCHECKPERTRUCK_ID" + " = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP"
                + " from "
                + "SAFETYCHECKPERTRUCK"
                + " where " + "SAFETYCHECKPERTRUCK_ID" + " = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("code")) {
            return "TRUCK.CODE";
        } else if ("safetycheck_code".equals(property)) {
            return "B.CODE";
        } else if (property.equals("plant")) {
            return "TRUCK.PLANT_ID";
        } else if (property.equals("truck")) {
            return "TRUCK.TRUCK_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

}
