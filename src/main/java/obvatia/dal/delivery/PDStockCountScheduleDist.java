/*
 * Maps STOCKCOUNTSCHEDULEDIST rows to StockCountScheduleDist objects and back, and runs read-only
 * queries that join them to their active parent schedules and their count days. The constructor
 * fills the inherited SQL fields. create and store share createOrStore, which binds the six
 * placeholders in one order because the insert lists the row id last, as the update does.
 * readDataIntoObject follows the column order of FIELDS, which LOAD and loadAll select. The point
 * queries reuse ACTIVE_OF_POINT, whose one placeholder is the distribution point, so it comes
 * first among the bound values; the count-day queries splice the DAY table into it.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists the distribution points of the stock-count schedules (STOCKCOUNTSCHEDULEDIST, children of
 * STOCKCOUNTSCHEDULE) and answers when a point is counted and whether it is packed on its count day.
 */
@Repository
@Scope("prototype")
public class PDStockCountScheduleDist extends PDPOChild<StockCountScheduleDist> implements IPDStockCountScheduleDist {

  /**
   * readDataIntoObject reads these columns by position, and LOAD and loadAll select them, so a
   * change in their order must be matched in the reader.
   */
  private static final String FIELDS = "STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, PACKONCOUNTDAY, SYSTEMUSER_ID, TIMESTAMP";
  /** The active schedules that count the point bound first. */
  private static final String ACTIVE_OF_POINT = " from STOCKCOUNTSCHEDULE S, STOCKCOUNTSCHEDULEDIST SD"
      + " where SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID and S.ACTIVE = 'Y' and SD.DISTRIBUTIONPOINT_ID = ?";

  public PDStockCountScheduleDist() {
    // The insert names STOCKCOUNTSCHEDULEDIST_ID last so its placeholders line up with the
    // update's, which lets createOrStore bind both statements with the same six values in the same
    // order.
    super("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, PACKONCOUNTDAY, SYSTEMUSER_ID, TIMESTAMP, STOCKCOUNTSCHEDULEDIST_ID) values (" + getParams(6) + ")",
        "update STOCKCOUNTSCHEDULEDIST set STOCKCOUNTSCHEDULE_ID = ?, DISTRIBUTIONPOINT_ID = ?, PACKONCOUNTDAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKCOUNTSCHEDULEDIST_ID = ?",
        "delete from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULEDIST_ID = ?");
    // This is keyed by the parent schedule, so it clears every point of one schedule in a single
    // statement.
    REMOVE_ALL = "delete from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULE_ID = ?";
    TABLE_FIELDS = FIELDS;
    LOAD = "select " + FIELDS + " from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULEDIST_ID = ?";
    // Reads the last user and timestamp, and the for update clause locks the row until the
    // transaction ends.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULEDIST_ID = ? for update";
  }

  @Override
  public int readDataIntoObject(ResultSet rs, StockCountScheduleDist po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setStockCountSchedule(new StockCountSchedule(rs.getLong(i++)));
    // A point id that is not positive leaves the distribution point null rather than a reference
    // to id 0 or below.
    long id = optLong(rs, i++);
    po.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
    // Only 'Y' gives true; 'N', any other text and SQL NULL all read as false.
    po.setPackOnCountDay("Y".equals(rs.getString(i++)));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    // Returns the index just after the six columns, so a caller can go on reading further columns
    // of a wider row.
    return i;
  }

  @Override
  public ArrayList<StockCountScheduleDist> loadAll(long parentID) throws ServerArchipelException {
    // The children of the schedule come back in id order.
    return rows("select " + FIELDS + " from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULE_ID = ? order by STOCKCOUNTSCHEDULEDIST_ID", rs -> {
      StockCountScheduleDist po = new StockCountScheduleDist();
      readDataIntoObject(rs, po, 1);
      return po;
    }, parentID);
  }

  private long createOrStore(PreparedStatement stmt, long parentID, StockCountScheduleDist po, long sysUserID, boolean create) throws Exception {
    // A positive id set in advance is kept, and only an object without one gets a new id from
    // getTableNextID; store never assigns an id.
    if (create && po.getID() <= 0)
      po.setID(getTableNextID("STOCKCOUNTSCHEDULEDIST"));
    int i = 1;
    // A positive parentID wins; otherwise the schedule held by the object is used, and getParentID
    // gives -1 when the object has none.
    stmt.setLong(i++, parentID > 0 ? parentID : getParentID(po));
    setRef(stmt, i++, po.getDistributionPoint());
    stmt.setString(i++, po.isPackOnCountDay() ? "Y" : "N");
    stmt.setLong(i++, sysUserID);
    // Each write stamps the current server time, not the timestamp held by the object.
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    // The id fills the sixth placeholder, which is the last column of the insert and the where key
    // of the update.
    stmt.setLong(i++, po.getID());
    // An update that touches no row means the row is gone, and this is reported as an SQLException
    // with vendor code NO_DATA_FOUND; an insert that reports zero rows is not checked.
    if (stmt.executeUpdate() == 0 && !create)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Example: a new point with id 0 under schedule 12 gets an id such as 57 and binds 12, the
    // point, 'Y' or 'N', the user, the current time and 57.
    return po.getID();
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, StockCountScheduleDist po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, StockCountScheduleDist po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    // This is used both when binding a row and in error messages; -1 marks a point that has no
    // schedule.
    StockCountSchedule schedule = ((StockCountScheduleDist) po).getStockCountSchedule();
    return schedule == null ? -1 : schedule.getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Stock count schedule point " + po.getID() + " of schedule " + getParentID(po);
  }

  /** The count days (with their day numbers) of the active schedules that count the point. */
  @Override
  public ArrayList<Day> getCountingDaysForDistribuionPoint(long distribPointId) throws ServerArchipelException {
    // The replace turns ' where' into ', DAY D where D.DAY_ID = S.DAY_ID and', which adds the day
    // table and its join before the existing conditions. distinct keeps a day only once when
    // several active schedules count the point on it.
    return rows("select distinct D.DAY_ID, D.DAYNUMBER" + ACTIVE_OF_POINT.replace(" where", ", DAY D where D.DAY_ID = S.DAY_ID and")
        + " order by D.DAYNUMBER", rs -> {
          Day day = new Day(rs.getLong(1));
          day.setDayNumber(rs.getByte(2));
          return day;
        }, distribPointId);
  }

  /** Whether an active schedule counting the point on day deliveryDay (DAY_ID) packs it on that day. */
  @Override
  public boolean isDistribuionPointPackedOnDay(long distribPointId, long deliveryDay) throws ServerArchipelException {
    // The select yields the constant 1 for a match, so the result is above zero when some active
    // schedule counts the point on that DAY_ID with PACKONCOUNTDAY 'Y'. The point is bound first
    // and the day second, in placeholder order.
    return id("select 1" + ACTIVE_OF_POINT + " and S.DAY_ID = ? and SD.PACKONCOUNTDAY = 'Y'", distribPointId, deliveryDay) > 0;
  }

  @Override
  public ArrayList<DistributionPoint> getAllConsumptionPointsForStockCountSchedule(long customerId, long scheduleId, String inactiveStockCOuntSchedule) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllConsumptionPointsForStockCountSchedule is not written yet");
  }

  @Override
  public ArrayList<Object> getDeliveryDay(long customerId, long schedDeptDelSchemeId, long distribPointId) throws ServerArchipelException {
    // the count day of the customer's active schedule (the given one, or any when <= 0) that counts the point: [DAY_ID
    // (Long), DAYNUMBER (Integer)], empty when none
    ArrayList<Object> day = new ArrayList<>();
    // Values are bound in placeholder order: the point from ACTIVE_OF_POINT, then the customer,
    // then the schedule twice, once for the '? <= 0' test and once for the equality. Rows are
    // ordered by DAYNUMBER, so firstRow gives the lowest day number. For example, schedule 0
    // passes the first test and lets any active schedule of the customer match.
    Object[] row = firstRow("select D.DAY_ID, D.DAYNUMBER" + ACTIVE_OF_POINT.replace(" where", ", DAY D where D.DAY_ID = S.DAY_ID and")
        + " and S.CUSTOMER_ID = ? and (? <= 0 or S.STOCKCOUNTSCHEDULE_ID = ?) order by D.DAYNUMBER",
        rs -> new Object[] { rs.getLong(1), rs.getInt(2) }, distribPointId, customerId, schedDeptDelSchemeId, schedDeptDelSchemeId);
    // With no match the list stays empty; null is not returned.
    if (row != null) {
      day.add(row[0]);
      day.add(row[1]);
    }
    return day;
  }

  @Override
  public boolean isPackOnCountDay(long customerId, long packOnDayLookupCode, long distribPointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isPackOnCountDay is not written yet");
  }

  @Override
  public int getDeliveryDayDetermination(long deliveryDayDetermination, long distribPointId, long countId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryDayDetermination is not written yet");
  }

  @Override
  public boolean isDistribuionPointCounted(long distribPointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isDistribuionPointCounted is not written yet");
  }

  @Override
  public ArrayList<Boolean> isDepartmentPackedOnDay_IsStockCountFound(long departmentId, long deliveryDay, Date scheduledDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("isDepartmentPackedOnDay_IsStockCountFound is not written yet");
  }

  @Override
  public ArrayList<Day> getCountingDaysForDepartment(long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCountingDaysForDepartment is not written yet");
  }

  @Override
  public boolean isDepartmentPackedOnDay(long departmentId, long scheduledDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("isDepartmentPackedOnDay is not written yet");
  }

  @Override
  public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(long stockCountScheduleId) throws ServerArchipelException {
    // the points (consumption points) that the schedule counts
    ArrayList<DistributionPoint> points = new ArrayList<>();
    // A point listed twice under the schedule appears twice in the result, and the list is in
    // point-id order.
    for (Long id : ids("select DISTRIBUTIONPOINT_ID from STOCKCOUNTSCHEDULEDIST where STOCKCOUNTSCHEDULE_ID = ? order by DISTRIBUTIONPOINT_ID", stockCountScheduleId)) {
      points.add(new DistributionPoint(id));
    }
    return points;
  }

  @Override
  public Date getDeliveryDateVarManualDetermination(DistributionPoint distPoint, Date customStartTime) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryDateVarManualDetermination is not written yet");
  }

  @Override
  public Date getDeliveryVarAutomaticalDetermination(long deliverySchemeId, int schedDeptDelSchemeId, Date deliveryDate, long distribPointId, long nbDay) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryVarAutomaticalDetermination is not written yet");
  }

}
