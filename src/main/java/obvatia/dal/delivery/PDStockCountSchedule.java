/*
 * Maps StockCountSchedule objects to STOCKCOUNTSCHEDULE rows and answers read queries about a
 * customer's active schedules. The constructor derives the inherited SQL texts from COLUMNS, and
 * bindFields and readDataIntoObject follow the same column order as TABLE_FIELDS. The query
 * methods join schedules with STOCKCOUNTSCHEDULEDIST, DAY, DISTRIBUTIONPOINT and DEPARTMENT,
 * select only ACTIVE = 'Y' rows, and turn each row into an object through a lambda passed to rows.
 * Customer and count day are held as references by id, and an id of zero or less reads back as
 * null.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleWeb;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists the stock-count schedules of the customers (STOCKCOUNTSCHEDULE): a code, the count day and
 * the distribution points counted (STOCKCOUNTSCHEDULEDIST).
 */
@Repository
@Scope("prototype")
public class PDStockCountSchedule extends PersistenceDelegate<StockCountSchedule> implements IPDStockCountSchedule {

  /**
   * These are the six columns after the key. The insert, update and select texts are all built
   * from this one string, so a column added here must also be bound in bindFields and read in
   * readDataIntoObject at the same position.
   */
  private static final String COLUMNS = "CUSTOMER_ID, CODE, DAY_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

  public PDStockCountSchedule() {
    ID_TABLE = "STOCKCOUNTSCHEDULE";
    TABLE_FIELDS = "STOCKCOUNTSCHEDULE_ID, " + COLUMNS;
    // The 7 matches the key plus the six COLUMNS in TABLE_FIELDS.
    CREATE = "insert into STOCKCOUNTSCHEDULE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
    // Replacing each comma with " = ?," gives "CUSTOMER_ID = ?, CODE = ?, DAY_ID = ?, ACTIVE = ?,
    // SYSTEMUSER_ID = ?, TIMESTAMP". The appended " = ?" completes the last column, which leaves
    // the key as the seventh placeholder.
    STORE = "update STOCKCOUNTSCHEDULE set " + COLUMNS.replace(",", " = ?,") + " = ? where STOCKCOUNTSCHEDULE_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from STOCKCOUNTSCHEDULE where STOCKCOUNTSCHEDULE_ID = ?";
    REMOVE = "delete from STOCKCOUNTSCHEDULE where STOCKCOUNTSCHEDULE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKCOUNTSCHEDULE where STOCKCOUNTSCHEDULE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, StockCountSchedule po, long sysUserID, int i) throws SQLException {
    // The customer and count day objects go to setRef in COLUMNS order, first and third.
    setRef(stmt, i++, po.getCustomer());
    stmt.setString(i++, po.getCode());
    setRef(stmt, i++, po.getCountDay());
    // ACTIVE is stored as the text Y or N, and every query in this class selects only Y.
    stmt.setString(i++, po.isActive() ? "Y" : "N");
    stmt.setLong(i++, sysUserID);
    // The user id and stamp are written to the row only, so po keeps its earlier values for these
    // until it is read again.
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, StockCountSchedule po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    // Any value above zero becomes a new Customer built from that id. Zero or less gives null. The
    // count day below follows the same rule.
    long id = optLong(rs, i++);
    po.setCustomer(id > 0 ? new Customer(id) : null);
    po.setCode(rs.getString(i++));
    id = optLong(rs, i++);
    po.setCountDay(id > 0 ? new Day(id) : null);
    // Any ACTIVE value other than Y, null included, reads as inactive.
    po.setActive("Y".equals(rs.getString(i++)));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** The schedule keeps no children in the object: nothing to do after create or store. */
  @Override
  public void actionsAfterCreatePO(StockCountSchedule parent) throws ServerArchipelException {
  }

  @Override
  public void actionsAfterStorePO(StockCountSchedule parent) throws ServerArchipelException {
  }

  /**
   * The departments of the customer with, as their distribution points, the points that its active
   * schedules with a code from minCode to maxCode (an empty bound is open) count on day number dayNr;
   * in department and point number order.
   */
  @Override
  public ArrayList getAllDeptScheduledForCustomer(long customerId, String minCode, String maxCode, long dayNr) throws ServerArchipelException {
    // Each joined row is a department and point pair counted by an active schedule of the customer
    // on the given day number. distinct drops a pair counted by several schedules.
    StringBuilder sql = new StringBuilder("select distinct DE.DEPARTMENT_ID, DP.DISTRIBUTIONPOINT_ID, DE.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER"
        + " from STOCKCOUNTSCHEDULE S, STOCKCOUNTSCHEDULEDIST SD, DISTRIBUTIONPOINT DP, DEPARTMENT DE, DAY D"
        + " where SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID and DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID"
        + " and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.DAY_ID = S.DAY_ID and S.CUSTOMER_ID = ? and S.ACTIVE = 'Y' and D.DAYNUMBER = ?");
    // customerId and dayNr are always the first two bind values. Each optional code bound is added
    // in the same order as its clause.
    List<Object> params = new ArrayList<>(List.of(customerId, dayNr));
    // A null or empty bound adds no clause. For example, minCode "A" with maxCode null appends
    // S.CODE >= ? and binds customerId, dayNr, "A".
    if (minCode != null && !minCode.isEmpty()) {
      sql.append(" and S.CODE >= ?");
      params.add(minCode);
    }
    if (maxCode != null && !maxCode.isEmpty()) {
      sql.append(" and S.CODE <= ?");
      params.add(maxCode);
    }
    // The map below groups by id whatever the row order. The sort decides the order of the
    // departments and of the points within each.
    sql.append(" order by DE.DEPARTMENTNUMBER, DE.DEPARTMENT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DISTRIBUTIONPOINT_ID");
    LinkedHashMap<Long, Department> departments = new LinkedHashMap<>();
    // Only the two ids are kept from each row; the numbers serve sorting and distinct.
    for (long[] row : rows(sql.toString(), rs -> new long[] { rs.getLong(1), rs.getLong(2) }, params.toArray())) {
      Department department = departments.get(row[0]);
      // The first row of a department creates it, loads it once and sets a fresh list, so the list
      // holds only the points found here.
      if (department == null) {
        department = new Department(row[0]);
        genericLoadInfo(department);
        department.setDistributionPoints(new ArrayList<>());
        departments.put(row[0], department);
      }
      // Each point is loaded separately, one call per row.
      DistributionPoint point = new DistributionPoint(row[1]);
      genericLoadInfo(point);
      department.getDistributionPoints().add(point);
    }
    // The result is empty when no schedule matches; departments appear in first-seen order.
    return new ArrayList<>(departments.values());
  }

  @Override
  public ArrayList<Department> getAllDeptForCustomer(long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeptForCustomer is not written yet");
  }

  @Override
  public ArrayList getScheduledDays(long customerId, long routeId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getScheduledDays is not written yet");
  }

  @Override
  public boolean isDistribuionPointAlreadyScheduled(long customerId, long deliveryPointId, long departmentId, long oldScheduleId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isDistribuionPointAlreadyScheduled is not written yet");
  }

  @Override
  public ArrayList getAllSchedulesForCustomerForDay(long customerId, long dayId, int activeOnly) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllSchedulesForCustomerForDay is not written yet");
  }

  @Override
  public ArrayList getAllSchedulesForCustomerForDay(long customerId, long dayId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllSchedulesForCustomerForDay is not written yet");
  }

  @Override
  public ArrayList<Day> getAllCountDaysForCustomer(long customerId) throws ServerArchipelException {
    // the count days (with their day numbers) of the customer's active schedules, Monday (1) first
    return rows("select distinct D.DAY_ID, D.DAYNUMBER from STOCKCOUNTSCHEDULE S, DAY D where D.DAY_ID = S.DAY_ID and S.CUSTOMER_ID = ?"
        + " and S.ACTIVE = 'Y' order by D.DAYNUMBER", rs -> {
          // Only the id and day number are set on each Day.
          Day day = new Day(rs.getLong(1));
          day.setDayNumber(rs.getByte(2));
          return day;
        }, customerId);
  }

  @Override
  public List<StockCountOrder> getExpectedStockCountOrders(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getExpectedStockCountOrders is not written yet");
  }

  @Override
  public StockCountOrder getCustomerOrdersPerCountDateDetails(long internetOrderId, Date orderDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCustomerOrdersPerCountDateDetails is not written yet");
  }

  @Override
  public List<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(SelectionCriteria criteria, Date dateFilter, boolean includeProcessed) throws ServerArchipelException {
    throw new UnsupportedOperationException("getReceivedAndNotExpectedStockCountOrders is not written yet");
  }

  @Override
  public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerId, long activeOnly, long order) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllSchedulesForCustomer is not written yet");
  }

  @Override
  public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb( long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllStockCountSchedulePerCustomerForWeb is not written yet");
  }

  @Override
  public boolean existsStockCountScheduleForCustomer(long customerId) throws ServerArchipelException {
    // A result above zero counts as found, so zero or less means the customer has no active
    // schedule.
    return id("select STOCKCOUNTSCHEDULE_ID from STOCKCOUNTSCHEDULE where CUSTOMER_ID = ? and ACTIVE = 'Y'", customerId) > 0;
  }

  @Override
  public Date getNextCountDateForCustomer(long countDateCycleWeek, int weekDay) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNextCountDateForCustomer is not written yet");
  }

  @Override
  public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(long customerId, boolean lapRental) throws ServerArchipelException {
    // per active schedule of the customer: its code, the description of its count day and the next date (today or
    // later) on that day, on which the count is delivered; the count deadline (that date) only when lapRental (the
    // web user's plant shows count deadlines to customers)
    java.time.LocalDate today = java.time.LocalDate.now();
    // min(DESCRIPTION) keeps the subquery to one value when a day has several descriptions. The
    // left join keeps schedules without a matching day, whose DAYNUMBER then reads as 0 through
    // getInt.
    return rows("select S.STOCKCOUNTSCHEDULE_ID, S.CODE, (select min(DD.DESCRIPTION) from DAY_DESC DD where DD.DAY_ID = S.DAY_ID), D.DAYNUMBER"
        + " from STOCKCOUNTSCHEDULE S left join DAY D on D.DAY_ID = S.DAY_ID where S.CUSTOMER_ID = ? and S.ACTIVE = 'Y' order by S.CODE, S.STOCKCOUNTSCHEDULE_ID",
        rs -> {
          LAReplenishmentScheduleDTO dto = new LAReplenishmentScheduleDTO();
          dto.setId(rs.getLong(1));
          dto.setCode(rs.getString(2));
          dto.setDescription(rs.getString(3));
          int dayNumber = rs.getInt(4);
          // Day numbers map to java.time DayOfWeek, 1 Monday to 7 Sunday. Any other value, such as
          // that 0, leaves both dates unset, and the check keeps DayOfWeek.of from throwing. For
          // example, on a Wednesday, 3 gives today and 1 gives the next Monday.
          if (dayNumber >= 1 && dayNumber <= 7) {
            // nextOrSame picks today when the weekday matches. java.sql.Date.valueOf turns the
            // date into milliseconds at local midnight.
            long next = Date.valueOf(today.with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.of(dayNumber)))).getTime();
            dto.setNextDeliveryDate(next);
            if (lapRental) {
              dto.setCountDeadline(next);
            }
          }
          return dto;
        }, customerId);
  }

  @Override
  public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(long customerId) throws ServerArchipelException {
    // the consumption points that the customer's active schedules count
    return rows("select SD.STOCKCOUNTSCHEDULE_ID, SD.DISTRIBUTIONPOINT_ID from STOCKCOUNTSCHEDULE S, STOCKCOUNTSCHEDULEDIST SD"
        + " where SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID and S.CUSTOMER_ID = ? and S.ACTIVE = 'Y'"
        + " order by SD.STOCKCOUNTSCHEDULE_ID, SD.DISTRIBUTIONPOINT_ID", rs -> {
          // One DTO for each schedule and point pair, ordered by schedule id, then point id.
          LAReplenishmentScheduleDeptDTO dto = new LAReplenishmentScheduleDeptDTO();
          dto.setReplenishmentScheduleID(rs.getLong(1));
          dto.setConsumptionPointID(rs.getLong(2));
          return dto;
        }, customerId);
  }

  @Override
  public void updateOrdersPendingRequestUpdateInternetOrders(long customerId, String pendingRequestType, Date pendingRequestSendDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateOrdersPendingRequestUpdateInternetOrders is not written yet");
  }

  @Override
  public void updateOrdersPendingRequestInsertInternetOrders(long customerId, String pendingRequestType, Date pendingRequestSendDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateOrdersPendingRequestInsertInternetOrders is not written yet");
  }

  @Override
  public List<StockCountOrder> getPDAPERLStockCountOrders(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getPDAPERLStockCountOrders is not written yet");
  }

  @Override
  public void cancelPendingRequest() throws ServerArchipelException {
    throw new UnsupportedOperationException("cancelPendingRequest is not written yet");
  }

  @Override
  public boolean existsDeliveryVariationProcessedForIO(long internetOrderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsDeliveryVariationProcessedForIO is not written yet");
  }

  @Override
  public List<StockCountOrder> getReceivedWrongDay(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getReceivedWrongDay is not written yet");
  }

  @Override
  public Date getMostRecentCountDateForCustomer(long countDateCycleWeek, int weekDay) throws ServerArchipelException {
    throw new UnsupportedOperationException("getMostRecentCountDateForCustomer is not written yet");
  }

  @Override
  public List<StockCountOrder> getSoiledCounts(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getSoiledCounts is not written yet");
  }

  @Override
  public List<Day> getAllStockCountDaysForCustomer(long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllStockCountDaysForCustomer is not written yet");
  }

  @Override
  public List<StockCountOrder> getAllProcessedInternetOrders(SelectionCriteria criteria, Date datefilter) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllProcessedInternetOrders is not written yet");
  }

}
