/*
 * Maps rows of the HIVELOG table to HiveLog objects and writes them back through JDBC. The
 * constructor builds the SQL text once into inherited statement fields. getCollection and loadInfo
 * read columns by position in the order of the select lists, and createOrStore binds parameters in
 * the order of the insert and update column lists, so each list and its matching reader or binder
 * must change together. Related Route, Customer, SysUserProfile and Plant objects are first built
 * holding only an ID, and loadDetails later fills them through the four delegate fields.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.HiveLog;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDHiveLog extends PersistenceDelegate<HiveLog> implements IPDHiveLog {
    /**
     * Delegates read only by loadDetails, each filling one kind of referenced object from its ID.
     */
    private IPDRoute pdRoute;
    private IPDCustomer pdCustomer;
    private IPDSysUserProfile pdSysUserProfile;
    private IPDPlant pdPlant;

    public PDHiveLog() {
        // Assigned once per instance; the SQL text does not depend on any state, so every instance
        // holds the same statements.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList<HiveLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<HiveLog> al = null;

        try {

            // The base query ends in "where 0 = 0", so any criteria can always be joined with "
            // AND " without checking for an existing WHERE.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            // Binding happens only when criteria produced a clause, so the criteria's placeholder
            // count must match what doBindVariables binds.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();

            // The fetch size is only a starting capacity; if the driver reports 0, the list still
            // grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());

            while (rs.next()) {
                // Reset for every row; positions 1 to 17 follow getSQLSelectAll, starting with
                // HIVELOG_ID.
                int index = 1;

				HiveLog hiveLog = new HiveLog(rs.getLong(index++));
                hiveLog.setRoute(new Route(rs.getLong(index++)));
                hiveLog.setType(rs.getInt(index++));
                hiveLog.setLocationRequested(rs.getInt(index++));
                hiveLog.setLocationReturned(rs.getInt(index++));
                hiveLog.setLocationOccupied(rs.getInt(index++));
                hiveLog.setOptimisationMeasure(rs.getInt(index++));
                hiveLog.setFragmentationMeasure(rs.getInt(index++));
                hiveLog.setReservationsDeleted(rs.getInt(index++));
                long alreadyOccuppiedByRouteID = rs.getLong(index++);
                // wasNull must be called right after the getLong it checks, because getLong
                // returns 0 for SQL NULL; without the check a NULL column would become a Route
                // with ID 0.
                if (rs.wasNull())
                    hiveLog.setAlreadyOccupiedByRoute(null);
                else
                    hiveLog.setAlreadyOccupiedByRoute(new Route(alreadyOccuppiedByRouteID));
                hiveLog.setDistanceOutOfPlace(rs.getInt(index++));
                // Stored-by user and plant get no NULL check, so a NULL column here yields an
                // object with ID 0.
                hiveLog.setStoredByUser(new SysUserProfile(rs.getLong(index++)));
                long shortedCustomerID = rs.getLong(index++);
                if (rs.wasNull())
                    hiveLog.setShortedCustomer(null);
                else
                    hiveLog.setShortedCustomer(new Customer(shortedCustomerID));
                hiveLog.setPlant(new Plant(rs.getLong(index++)));
                hiveLog.setLoggedDate(rs.getDate(index++));
                hiveLog.setSystemUserID(rs.getLong(index++));
                hiveLog.setTimestamp(rs.getTimestamp(index++));

                al.add(hiveLog);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection came from Transaction
            // and is left open here.
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, HiveLog hiveLog) throws SQLException {
        int index = 1;
        ResultSet rs = null;

        try {
            stmt.setLong(index++, hiveLog.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // No matching row is reported as an SQLException carrying NO_DATA_FOUND as its
                // vendor code, which callers can test for.
                throw new SQLException(
                        "", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
            hiveLog.setRoute(new Route(rs.getLong(index++)));
            hiveLog.setType(rs.getInt(index++));
            hiveLog.setLocationRequested(rs.getInt(index++));
            hiveLog.setLocationReturned(rs.getInt(index++));
            hiveLog.setLocationOccupied(rs.getInt(index++));
            hiveLog.setOptimisationMeasure(rs.getInt(index++));
            hiveLog.setFragmentationMeasure(rs.getInt(index++));
            hiveLog.setReservationsDeleted(rs.getInt(index++));
            long alreadyOccuppiedByRouteID = rs.getLong(index++);
            if (rs.wasNull())
                hiveLog.setAlreadyOccupiedByRoute(null);
            else
                hiveLog.setAlreadyOccupiedByRoute(new Route(alreadyOccuppiedByRouteID));
            hiveLog.setDistanceOutOfPlace(rs.getInt(index++));
            hiveLog.setStoredByUser(new SysUserProfile(rs.getLong(index++)));
            long shortedCustomerID = rs.getLong(index++);
            if (rs.wasNull())
                hiveLog.setShortedCustomer(null);
            else
                hiveLog.setShortedCustomer(new Customer(shortedCustomerID));
            hiveLog.setPlant(new Plant(rs.getLong(index++)));
            hiveLog.setLoggedDate(rs.getDate(index++));
            hiveLog.setSystemUserID(rs.getLong(index++));
            hiveLog.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(HiveLog hiveLog) throws ServerArchipelException {
        // The already-occupied route and shorted customer may be null after loading; they are
        // passed to the delegates as they are.
        pdRoute.loadInfo(hiveLog.getRoute());
        pdRoute.loadInfo(hiveLog.getAlreadyOccupiedByRoute());
        pdSysUserProfile.loadInfo(hiveLog.getStoredByUser());
        pdCustomer.loadInfo(hiveLog.getShortedCustomer());
        pdPlant.loadInfo(hiveLog.getPlant());
    }

    /**
     * On create the new ID is bound at position 1 and the columns at 2 to 17; on store the columns
     * take 1 to 16 and the ID is bound last at 17 for the WHERE clause. The return value is the
     * new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, HiveLog hiveLog, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // A new ID is taken for every create and written onto the object before the insert
                // runs, so the object keeps it even if executeUpdate then fails.
                id = getTableNextID("HIVELOG");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            hiveLog.setID(id);
            stmt.setLong(index++, hiveLog.getID());
        }

        // Route, stored-by user and plant are dereferenced directly and must be non-null; only the
        // two optional references are checked.
        stmt.setLong(index++, hiveLog.getRoute().getID());
        stmt.setInt(index++, hiveLog.getType());
        stmt.setInt(index++, hiveLog.getLocationRequested());
        stmt.setInt(index++, hiveLog.getLocationReturned());
        stmt.setInt(index++, hiveLog.getLocationOccupied());
        stmt.setInt(index++, hiveLog.getOptimisationMeasure());
        stmt.setInt(index++, hiveLog.getFragmentationMeasure());
        stmt.setInt(index++, hiveLog.getReservationsDeleted());
        if (hiveLog.getAlreadyOccupiedByRoute() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, hiveLog.getAlreadyOccupiedByRoute().getID());
        stmt.setInt(index++, hiveLog.getDistanceOutOfPlace());
        stmt.setLong(index++, hiveLog.getStoredByUser().getID());
        if (hiveLog.getShortedCustomer() != null)
            stmt.setLong(index++, hiveLog.getShortedCustomer().getID());
        else
            stmt.setNull(index++, Types.NUMERIC);
        stmt.setLong(index++, hiveLog.getPlant().getID());
        stmt.setDate(index++, hiveLog.getLoggedDate());

        // Audit columns come from the sysUserID argument and the current clock, not from the
        // object's own system user ID and timestamp.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        if (!createOperation)
            stmt.setLong(index++, hiveLog.getID());

        // Only updates check the row count: zero rows means no row had that ID, reported as
        // NO_DATA_FOUND; an insert's count is not checked.
        int rows = stmt.executeUpdate();
        if (!createOperation) {
            if (rows == 0)
                throw new SQLException(
                        "", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, HiveLog hivelog, long sysUserID) throws SQLException {
        // Returns the ID assigned during the insert.
        return createOrStore(stmt, hivelog, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, HiveLog hivelog, long sysUserID) throws SQLException {
        // The returned value is dropped because a store keeps the existing ID.
        createOrStore(stmt, hivelog, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return (" select HIVELOG_ID, ROUTE_ID, TYPE, LOCATIONSREQUESTED, LOCATIONSRETURNED, LOCATIONSOCCUPIED, OPTIMISATIONMEASURE, FRAGMENTATIONMEASURE, RESERVATIONSDELETED, ALREADYOCCUPIEDBYROUTE_ID, DISTANCEOUTOFPLACE, STOREDBYUSER, SHORTEDCUSTOMER_LINK_ID, PLANT_ID, LOGGEDDATE, SYSTEMUSER_ID, TIMESTAMP " +
                " from HIVELOG " +
                " where 0 = 0 ");
    }

    /**
     * Selects HIVELOG_ID first even though loadInfo skips it, so the column positions match
     * getSQLSelectAll.
     */
    private static String getSQLSelectOneRecord() {
        return (" select HIVELOG_ID, ROUTE_ID, TYPE, LOCATIONSREQUESTED, LOCATIONSRETURNED, LOCATIONSOCCUPIED, OPTIMISATIONMEASURE, FRAGMENTATIONMEASURE, RESERVATIONSDELETED, ALREADYOCCUPIEDBYROUTE_ID, DISTANCEOUTOFPLACE, STOREDBYUSER, SHORTEDCUSTOMER_LINK_ID, PLANT_ID, LOGGEDDATE, SYSTEMUSER_ID, TIMESTAMP " +
                " from HIVELOG " +
                " where HIVELOG_ID = ? ");
    }

    private static String getSQLInsert() {
        return (" insert into HIVELOG " +
                " (HIVELOG_ID, ROUTE_ID, TYPE, LOCATIONSREQUESTED, LOCATIONSRETURNED, LOCATIONSOCCUPIED, OPTIMISATIONMEASURE, FRAGMENTATIONMEASURE, RESERVATIONSDELETED, ALREADYOCCUPIEDBYROUTE_ID, DISTANCEOUTOFPLACE, STOREDBYUSER, SHORTEDCUSTOMER_LINK_ID, PLANT_ID, LOGGEDDATE, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " +
                getParams(17) +
                " )");
    }

    private static String getSQLUpdate() {
        // HIVELOG_ID is absent from the SET list and moves to the WHERE clause, which is why
        // createOrStore binds it last on store.
        return (" update HIVELOG " +
                " set " +
                " ROUTE_ID = ?, TYPE = ?, LOCATIONSREQUESTED = ?, LOCATIONSRETURNED = ?, LOCATIONSOCCUPIED = ?, OPTIMISATIONMEASURE = ?, FRAGMENTATIONMEASURE = ?, RESERVATIONSDELETED = ?, ALREADYOCCUPIEDBYROUTE_ID = ?, DISTANCEOUTOFPLACE = ?, STOREDBYUSER = ?, SHORTEDCUSTOMER_LINK_ID = ?, PLANT_ID = ?, LOGGEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where HIVELOG_ID = ? ");
    }

    private static String getSQLDelete() {
        // The single parameter is the record ID.
        return (" delete from HIVELOG where HIVELOG_ID = ? ");
    }

    private static String getLockAndGetUpdateInfo() {
        // Locks the row with "for update" and returns the two audit columns that createOrStore
        // writes on every create and store.
        return (" select SYSTEMUSER_ID, TIMESTAMP from HIVELOG where HIVELOG_ID = ? for update ");
    }
}
