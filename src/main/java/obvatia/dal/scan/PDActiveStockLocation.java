package obvatia.dal.scan;

import obvatia.bl.delivery.Route;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Persists the active stock locations (ACTIVESTOCKLOCATION): the positions of the hive of a business unit where the
 * bulk packing assistant stores mats, known by their ID code (UNIQUEID), in a section at a location, picked in the
 * order of their PRIORITY. A location may be occupied by the route its mats go out on (OCCUPIEDBYROUTE_ID), reserved
 * for a route (ACTIVESTOCKLOCATIONRESERVE), hold the mats of a customer, product and size (ACTIVESTOCKLOCATIONCONTENT)
 * and stores the unique items whose ACTIVESTOCKLOCATION_ID it is.
 */
@Repository
@Scope("prototype")
public class PDActiveStockLocation extends PersistenceDelegate<ActiveStockLocation> implements IPDActiveStockLocation {

  /**
   * The ASL alias is needed by FREE and by first(). Keep the order in step with readDataIntoObject
   * and bindFields.
   */
  private static final String COLUMNS = "ASL.ACTIVESTOCKLOCATION_ID, ASL.SECTION, ASL.LOCATION, ASL.ACTIVE, ASL.MULTIPLESTORAGEALLOWED, ASL.OCCUPIEDBYROUTE_ID,"
      + " ASL.SYSTEMUSER_ID, ASL.TIMESTAMP";

  /** A location that is active, occupied by no route, reserved for none and stores no item. */
  private static final String FREE = " ASL.ACTIVE = 'Y' and ASL.OCCUPIEDBYROUTE_ID is null"
      + " and not exists (select 1 from ACTIVESTOCKLOCATIONRESERVE R where R.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID)"
      + " and not exists (select 1 from UNIQUEITEM UI where UI.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID)";

  public PDActiveStockLocation() {
    // TABLE_FIELDS is derived from COLUMNS, so the column list is kept in one place only.
    TABLE_FIELDS = COLUMNS.replace("ASL.", "");
    ID_TABLE = "ACTIVESTOCKLOCATION";
    // getParams(8) matches the 8 columns of COLUMNS; add a placeholder with every column added
    // there.
    CREATE = "insert into ACTIVESTOCKLOCATION (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
    LOAD = "select " + COLUMNS + " from ACTIVESTOCKLOCATION ASL where ASL.ACTIVESTOCKLOCATION_ID = ?";
    STORE = "update ACTIVESTOCKLOCATION set SECTION = ?, LOCATION = ?, ACTIVE = ?, MULTIPLESTORAGEALLOWED = ?, OCCUPIEDBYROUTE_ID = ?, SYSTEMUSER_ID = ?,"
        + " TIMESTAMP = ? where ACTIVESTOCKLOCATION_ID = ?";
    REMOVE = "delete from ACTIVESTOCKLOCATION where ACTIVESTOCKLOCATION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKLOCATION where ACTIVESTOCKLOCATION_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ActiveStockLocation po, long sysUserID, int index) throws SQLException {
    // The bind order follows the set list of STORE. The id is not bound here.
    stmt.setString(index++, po.getSection());
    stmt.setString(index++, po.getLocation());
    stmt.setString(index++, po.isActive() ? "Y" : "N");
    stmt.setString(index++, po.isMultipleStorageAllowed() ? "Y" : "N");
    // A null route is stored as NULL through setRef.
    setRef(stmt, index++, po.getOccupiedByRoute());
    stmt.setLong(index++, sysUserID);
    // The row timestamp is the moment of binding, not a value taken from the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ActiveStockLocation po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setSection(rs.getString(index++));
    po.setLocation(rs.getString(index++));
    po.setActive("Y".equals(rs.getString(index++)));
    po.setMultipleStorageAllowed("Y".equals(rs.getString(index++)));
    // optLong gives a negative value when the column is NULL; that value is read back as no
    // occupying route.
    long routeID = optLong(rs, index++);
    po.setOccupiedByRoute(routeID < 0 ? null : new Route(routeID));
    // Skips SYSTEMUSER_ID and TIMESTAMP, which the object does not keep, so callers reading
    // further columns start after them.
    index += 2;
    return index;
  }

  /** The first location (by priority) that sql (COLUMNS from ACTIVESTOCKLOCATION ASL, and its where clause) finds, or null. */
  private ActiveStockLocation first(String where, Object... params) throws ServerArchipelException {
    // Section and location break ties in priority, so the same location comes back every time.
    return firstRow("select " + COLUMNS + " from ACTIVESTOCKLOCATION ASL where " + where + " order by ASL.PRIORITY, ASL.SECTION, ASL.LOCATION", rs -> {
      ActiveStockLocation asl = new ActiveStockLocation();
      readDataIntoObject(rs, asl, 1);
      return asl;
    }, params);
  }

  /** The first location reserved for the route that stores no item yet (or may store several), or null. */
  @Override
  public ActiveStockLocation getReservedLocationForRetourRoute(long currentRouteID) throws ServerArchipelException {
    // Locations that allow multiple storage stay eligible even when they already hold items.
    return first("ASL.ACTIVE = 'Y' and exists (select 1 from ACTIVESTOCKLOCATIONRESERVE R where R.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID"
        + " and R.ROUTE_ID = ?) and (ASL.MULTIPLESTORAGEALLOWED = 'Y' or not exists (select 1 from UNIQUEITEM UI where UI.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID))",
        currentRouteID);
  }

  /** The mats planned out on the planned route control that are in no location yet. */
  @Override
  public int determineTheExpectedMatsToBePutAway(long plannedRouteControlID) throws ServerArchipelException {
    return (int) id("select count(*) from UNIQUEITEMROUTE UIR join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UIR.UNIQUEITEMROUTE_ID"
        + " where UIR.PLANNEDROUTECONTROL_ID = ? and UI.ACTIVESTOCKLOCATION_ID is null", plannedRouteControlID);
  }

  /** The mats planned out on the route that are stored in a location of the hive. */
  @Override
  public int determineTheMatsAlreadyInHive(long currentRouteID) throws ServerArchipelException {
    return (int) id("select count(*) from UNIQUEITEMROUTE UIR join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UIR.UNIQUEITEMROUTE_ID"
        + " where UIR.PLANNEDOUTROUTE_ID = ? and UI.ACTIVESTOCKLOCATION_ID is not null", currentRouteID);
  }

  /** Reserves i free locations (by priority) for the route, from today. */
  @Override
  public void reserveStockLocations(long routeID, int i) throws ServerArchipelException {
    // FREE starts with a space because it is appended right after "where".
    List<Long> free = ids("select ASL.ACTIVESTOCKLOCATION_ID from ACTIVESTOCKLOCATION ASL where" + FREE + " order by ASL.PRIORITY, ASL.SECTION, ASL.LOCATION");
    // today and now share one clock reading, so every reservation in the run has the same date and
    // timestamp.
    Date today = new Date(System.currentTimeMillis());
    Timestamp now = new Timestamp(today.getTime());
    // Reserves at most as many locations as are free. Asking for 5 with 3 free reserves 3, and i =
    // 0 reserves none.
    for (Long locationID : free.subList(0, Math.min(i, free.size()))) {
      // Each reservation row gets its own id from the table sequence.
      execute("insert into ACTIVESTOCKLOCATIONRESERVE (ACTIVESTOCKLOCATIONRESERVE_ID, ACTIVESTOCKLOCATION_ID, ROUTE_ID, RESERVATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
          + " values (?, ?, ?, ?, ?, ?)", getTableNextID("ACTIVESTOCKLOCATIONRESERVE"), locationID, routeID, today, getSysUserID(), now);
    }
  }

  /** The location, with its section and location. */
  @Override
  public ActiveStockLocation getSectionAndLocation(long activeStockLocationID) throws ServerArchipelException {
    return first("ASL.ACTIVESTOCKLOCATION_ID = ?", activeStockLocationID);
  }

  @Override
  public ActiveStockLocation getActiveStockLocationByUniqueID(String uniqueID) throws ServerArchipelException {
    // The search is not limited to a business unit. If the ID code occurs in several, the first by
    // priority wins.
    return first("ASL.UNIQUEID = ?", uniqueID);
  }

  /** The location that holds the mats of the pool mat's customer, product and size (ACTIVESTOCKLOCATIONCONTENT), or null. */
  @Override
  public ActiveStockLocation getActiveStockLocationsForPoolMat(long poolMatID) throws ServerArchipelException {
    // A content row with no customer matches any customer. The related customer counts before the
    // item's own customer.
    return first("exists (select 1 from ACTIVESTOCKLOCATIONCONTENT C join UNIQUEITEM UI on UI.PRODUCT_ID = C.PRODUCT_ID and UI.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID"
        + " where C.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID and UI.UNIQUEITEM_ID = ?"
        + " and (C.CUSTOMER_ID is null or C.CUSTOMER_ID = coalesce(UI.RELATEDCUSTOMER_ID, UI.CUSTOMER_ID)))", poolMatID);
  }

  @Override
  public ActiveStockLocation getActiveStockLocationByUniqueIDForCurrentBU(String uniqueID, long currentBU) throws ServerArchipelException {
    // Same lookup as getActiveStockLocationByUniqueID, limited to the business unit.
    return first("ASL.UNIQUEID = ? and ASL.BUSINESSUNIT_ID = ?", uniqueID, currentBU);
  }

  @Override
  public ActiveStockLocation getAvailableActiveStockLocation(long buID, long sectionID, long typeID, long sizeID, int rowCount, int columnCount, String sectionString,
      String typeString) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAvailableActiveStockLocation is not written yet");
  }

  @Override
  public List<String> getActiveStockSections() throws ServerArchipelException {
    throw new UnsupportedOperationException("getActiveStockSections is not written yet");
  }

  @Override
  public List<ActiveStockLocation> getActiveStockLocationsBySection(String section) throws ServerArchipelException {
    throw new UnsupportedOperationException("getActiveStockLocationsBySection is not written yet");
  }

  @Override
  public void removeOccupiyingRoute(long routeID) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeOccupiyingRoute is not written yet");
  }

  @Override
  public void fillActiveStockLocationDistance() throws ServerArchipelException {
    throw new UnsupportedOperationException("fillActiveStockLocationDistance is not written yet");
  }

  @Override
  public ActiveStockLocation checkForIdenticalCoordinates(int x, int y) throws ServerArchipelException {
    throw new UnsupportedOperationException("checkForIdenticalCoordinates is not written yet");
  }

  @Override
  public boolean existsStockLocationsDist(long currentDistributionID) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsStockLocationsDist is not written yet");
  }
}
