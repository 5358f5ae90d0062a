/*
 * Stores which delivery scheme a customer, and optionally a department, gets from a route stop on
 * which day and at which delivery time, as child rows of that route stop. It plugs into PDPOChild:
 * the constructor hands over the insert, update and delete statements, and create and store both
 * go through createOrStore with the parent route stop id. getParentID supplies that id from the
 * object when the caller passes none. Rows are read by readDataIntoObject in FIELDS order, through
 * list for the multi-row queries. getMaxFreqDeliverySchemePerStopForDay ranks a stop's schemes for
 * a customer and day by the scheme's frequency.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The delivery schemes that a route stop delivers a customer on per day (DELIVERYSCHEMESPERSTOP,
 * children of ROUTESTOP).
 */
@Repository
@Scope("prototype")
public class PDDeliverySchemesPerStop extends PDPOChild<DeliverySchemesPerStop> implements IPDDeliverySchemesPerStop {

  /**
   * The column order of every select here; readDataIntoObject reads a row in exactly this order,
   * id first.
   */
  private static final String FIELDS = "DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, CUSTOMER_ID, DEPARTMENT_ID, DAY_ID, DELIVERYSCHEME_ID, DELIVERYTIME_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDDeliverySchemesPerStop() {
    // The insert lists DELIVERYSCHEMESPERSTOP_ID last, as the update's where does. createOrStore
    // can therefore bind the same nine parameters in the same order for both statements.
    super("insert into DELIVERYSCHEMESPERSTOP (ROUTESTOP_ID, CUSTOMER_ID, DEPARTMENT_ID, DAY_ID, DELIVERYSCHEME_ID, DELIVERYTIME_ID, SYSTEMUSER_ID, TIMESTAMP,"
        + " DELIVERYSCHEMESPERSTOP_ID) values (" + getParams(9) + ")",
        "update DELIVERYSCHEMESPERSTOP set ROUTESTOP_ID = ?, CUSTOMER_ID = ?, DEPARTMENT_ID = ?, DAY_ID = ?, DELIVERYSCHEME_ID = ?, DELIVERYTIME_ID = ?,"
        + " SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCHEMESPERSTOP_ID = ?",
        "delete from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ?");
    // Deletes every scheme row of one route stop, keyed by the parent id.
    REMOVE_ALL = "delete from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?";
    // Here the id is already the first entry of FIELDS, so it is not prepended as in the other
    // delegates.
    TABLE_FIELDS = FIELDS;
    LOAD = "select " + FIELDS + " from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ? for update";
  }

  /**
   * Reads the nine FIELDS from startIndex on and returns the next index. Route stop, customer,
   * department, day and scheme become objects holding only their id, or null for an id of 0 or
   * less; the delivery time stays a plain id.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, DeliverySchemesPerStop po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    long id = optLong(rs, i++);
    po.setRouteStop(id > 0 ? new RouteStop(id) : null);
    id = optLong(rs, i++);
    po.setCustomer(id > 0 ? new Customer(id) : null);
    id = optLong(rs, i++);
    po.setDepartment(id > 0 ? new Department(id) : null);
    id = optLong(rs, i++);
    po.setDay(id > 0 ? new Day(id) : null);
    id = optLong(rs, i++);
    po.setDeliveryScheme(id > 0 ? new DeliveryScheme(id) : null);
    po.setDeliveryTimeID(optLong(rs, i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private long createOrStore(PreparedStatement stmt, long parentID, DeliverySchemesPerStop po, long sysUserID, boolean create) throws Exception {
    // Only a create without an id draws a new one from getTableNextID. An id already set is
    // inserted as it is, and a store never changes the id.
    if (create && po.getID() <= 0)
      po.setID(getTableNextID("DELIVERYSCHEMESPERSTOP"));
    int i = 1;
    // A parentID above 0 wins. Otherwise the object's own route stop is used, and with none
    // getParentID gives -1, which is then bound as the route stop.
    stmt.setLong(i++, parentID > 0 ? parentID : getParentID(po));
    setRef(stmt, i++, po.getCustomer());
    setRef(stmt, i++, po.getDepartment());
    setRef(stmt, i++, po.getDay());
    setRef(stmt, i++, po.getDeliveryScheme());
    // Boxing the id lets bindValue receive null for a delivery time of 0 or less instead of
    // writing a 0.
    bindValue(stmt, i++, po.getDeliveryTimeID() > 0 ? (Object) po.getDeliveryTimeID() : null);
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    // The id is always the ninth parameter, the insert's last column and the update's where key.
    stmt.setLong(i++, po.getID());
    // An update that touches no row is reported as an SQLException carrying NO_DATA_FOUND as its
    // vendor code. The count of an insert is not checked.
    if (stmt.executeUpdate() == 0 && !create)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    return po.getID();
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, DeliverySchemesPerStop po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, DeliverySchemesPerStop po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  /**
   * createOrStore calls this when it is passed no parent id above 0.
   */
  @Override
  protected long getParentID(PersistentObject po) {
    RouteStop routeStop = ((DeliverySchemesPerStop) po).getRouteStop();
    return routeStop == null ? -1 : routeStop.getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Delivery scheme per stop " + po.getID();
  }

  @Override
  public ArrayList<DeliverySchemesPerStop> loadAll(long parentID) throws ServerArchipelException {
    // Orders by day and then by id, so each day's schemes come out together.
    return list("select " + FIELDS + " from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ? order by DAY_ID, DELIVERYSCHEMESPERSTOP_ID", parentID);
  }

  /** The rows (FIELDS) that sql finds with params. */
  private ArrayList<DeliverySchemesPerStop> list(String sql, Object... params) throws ServerArchipelException {
    // Each row becomes a new object filled from column 1 on, so sql must select FIELDS in that
    // order.
    return rows(sql, rs -> {
      DeliverySchemesPerStop po = new DeliverySchemesPerStop();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * Of the delivery schemes that the route stop delivers the customer on day dayId, the one of the
   * highest frequency; null when none.
   */
  @Override
  public DeliveryScheme getMaxFreqDeliverySchemePerStopForDay(long customerId, int dayId, long stopId) throws ServerArchipelException {
    // Joins to DELIVERYSCHEME for its FREQUENCY and sorts highest first, breaking ties by the
    // lowest scheme id; id takes the scheme on top. Schemes 9 with frequency 2 and 4 with
    // frequency 5 on the day give 4.
    long id = id("select DS.DELIVERYSCHEME_ID from DELIVERYSCHEMESPERSTOP DSS, DELIVERYSCHEME DS where DS.DELIVERYSCHEME_ID = DSS.DELIVERYSCHEME_ID"
        + " and DSS.CUSTOMER_ID = ? and DSS.DAY_ID = ? and DSS.ROUTESTOP_ID = ? order by DS.FREQUENCY desc, DS.DELIVERYSCHEME_ID", customerId, dayId, stopId);
    // A result of 0 or less means the stop delivers the customer no scheme that day.
    if (id <= 0)
      return null;
    DeliveryScheme scheme = new DeliveryScheme(id);
    // The scheme holding only its id is passed to genericLoadInfo before it is returned.
    genericLoadInfo(scheme);
    return scheme;
  }

  @Override
  public ArrayList geAllDeliverySchemePerStop(long customerId, boolean useDepartments) throws ServerArchipelException {
    throw new UnsupportedOperationException("geAllDeliverySchemePerStop is not written yet");
  }

  @Override
  public ArrayList geAllDeliverySchemePerStop(long customerId, boolean useDepartments,boolean onlyActiveRoutes) throws ServerArchipelException {
    throw new UnsupportedOperationException("geAllDeliverySchemePerStop is not written yet");
  }

  @Override
  public ArrayList geAllDeliverySchemePerRouteStop(long pkId) throws ServerArchipelException {
    throw new UnsupportedOperationException("geAllDeliverySchemePerRouteStop is not written yet");
  }

  @Override
  public void moveStop(long stopId, long oldRouteId, long newRouteId) throws ServerArchipelException {
    throw new UnsupportedOperationException("moveStop is not written yet");
  }

  @Override
  public boolean existsRouteStops(long stopId, long deliveryTimeId, long deliverySchemeId, long deliveryDayId, long pk) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsRouteStops is not written yet");
  }

  @Override
  public int getNumberOfRouteStops(long stopId, long deliveryTimeId, long deliverySchemeId, long deliveryDayId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNumberOfRouteStops is not written yet");
  }

  @Override
  public ArrayList getRouteStopsForCustomer(long routeId,long customerId,long routeStopId,long deliveryTimeId,Date deldate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getRouteStopsForCustomer is not written yet");
  }

  @Override
  public void removeOldStop(DeliverySchemesPerStop dsps) throws ServerArchipelException {
    throw new UnsupportedOperationException("removeOldStop is not written yet");
  }

  @Override
  public DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerId, long weekDaysId, long customerDepartmentId, int customerRouteStopNr) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliverySchemeRouteStopForCustomerRouteStopNr is not written yet");
  }

  /**
   * Orders by route stop and then by id.
   */
  @Override
  public List<DeliverySchemesPerStop> getAllDeliverySchemesPerStopForDay(long customerId, long dayId) throws ServerArchipelException {
    // the schemes that the customer's route stops deliver on the day (DAY_ID)
    return list("select " + FIELDS + " from DELIVERYSCHEMESPERSTOP where CUSTOMER_ID = ? and DAY_ID = ? order by ROUTESTOP_ID, DELIVERYSCHEMESPERSTOP_ID",
        customerId, dayId);
  }

}
