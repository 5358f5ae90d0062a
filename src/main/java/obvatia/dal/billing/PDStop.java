package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for STOP rows: the visits of a route control (route and driving date) to a
 * customer (and delivery point), in stop number order. A stop moved to another route control keeps
 * a reference to the stop it was moved to (MOVETOSTOP_ID, status moved out) and the new stop
 * refers back to it (MOVEOUTSTOP_ID). Selections by date use the driving date of the route control.
 */
@Repository
@Scope("prototype")
public class PDStop extends PersistenceDelegate<Stop> implements IPDStop {

  /** Stop status of a stop moved to another route control. */
  public static final int STATUS_MOVED_OUT = 5;
  /** Stop status of a cancelled stop. */
  public static final int STATUS_CANCELLED = 4;

  /**
   * fill reads these by position: 1 STOP_ID through 13 TIMESTAMP, and 14 the joined DRIVINGDATE.
   * getStopsForLinkOrdersToRouteControl appends columns 15 to 19, so inserting a column here
   * shifts all of them.
   */
  private static final String COLUMNS = "S.STOP_ID, S.ROUTECONTROL_ID, S.CUSTOMER_LINK_ID, S.DELIVERYPOINT_ID, S.ROUTESTOP_ID, "
      + "S.STOPNUMBER, S.STATUS, S.MOVEOUTSTOP_ID, S.MOVETOSTOP_ID, S.ROUTELISTINSTRUCTIONS, S.ROUTESTOPCODE, S.SYSTEMUSER_ID, "
      + "S.TIMESTAMP, RC.DRIVINGDATE";
  /**
   * The outer join keeps stops without a route control, whose DRIVINGDATE is then null. Filters on
   * RC columns still drop those stops.
   */
  private static final String FROM = " from STOP S left outer join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID ";

  public PDStop() {
    CREATE = "insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, ROUTESTOP_ID, STOPNUMBER, STATUS, "
        + "MOVEOUTSTOP_ID, MOVETOSTOP_ID, ROUTELISTINSTRUCTIONS, ROUTESTOPCODE, SYSTEMUSER_ID, TIMESTAMP) "
        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    STORE = "update STOP set ROUTECONTROL_ID = ?, CUSTOMER_LINK_ID = ?, DELIVERYPOINT_ID = ?, ROUTESTOP_ID = ?, STOPNUMBER = ?, "
        + "STATUS = ?, MOVEOUTSTOP_ID = ?, MOVETOSTOP_ID = ?, ROUTELISTINSTRUCTIONS = ?, ROUTESTOPCODE = ?, SYSTEMUSER_ID = ?, "
        + "TIMESTAMP = ? where STOP_ID = ?";
    LOAD = "select " + COLUMNS + FROM + "where S.STOP_ID = ?";
    REMOVE = "delete from STOP where STOP_ID = ?";
  }

  /**
   * Maps SQL NULL to 0 explicitly, so "no reference" is always 0.
   */
  private static long idOrZero(ResultSet rs, int col) throws SQLException {
    long v = rs.getLong(col);
    return rs.wasNull() ? 0L : v;
  }

  private void fill(ResultSet rs, Stop stop) throws SQLException {
    // Unlike the other references, the route control is left as it was when the column is null or
    // 0. The driving date comes from the joined column 14.
    long rcID = idOrZero(rs, 2);
    if (rcID > 0) {
      RouteControl rc = new RouteControl(rcID);
      rc.setDrivingDate(rs.getDate(14));
      stop.setRouteControl(rc);
    }
    long customerID = idOrZero(rs, 3);
    stop.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    long dpID = idOrZero(rs, 4);
    stop.setDeliveryPoint(dpID > 0 ? new DeliveryPoint(dpID) : null);
    long rsID = idOrZero(rs, 5);
    stop.setRouteStop(rsID > 0 ? new RouteStop(rsID) : null);
    stop.setStopNumber(rs.getInt(6));
    stop.setStatus(rs.getInt(7));
    long moveOut = idOrZero(rs, 8);
    stop.setMoveOutStop(moveOut > 0 ? new Stop(moveOut) : null);
    long moveTo = idOrZero(rs, 9);
    stop.setMoveToStop(moveTo > 0 ? new Stop(moveTo) : null);
    stop.setRouteListInstructions(rs.getString(10));
    stop.setRouteStopCode(rs.getString(11));
    stop.setSystemUserID(rs.getLong(12));
    stop.setTimestamp(rs.getTimestamp(13));
  }

  private Stop read(ResultSet rs) throws SQLException {
    // Column 1 is STOP_ID.
    Stop stop = new Stop(rs.getLong(1));
    fill(rs, stop);
    return stop;
  }

  /** Runs the select (COLUMNS + FROM + where/order) with the given bind values. */
  private ArrayList<Stop> query(String whereAndOrder, Object... params) throws ServerArchipelException {
    return rows("select " + COLUMNS + FROM + whereAndOrder, this::read, params);
  }

  private static Stop first(List<Stop> stops) {
    return stops == null || stops.isEmpty() ? null : stops.get(0);
  }

  @Override
  public void loadInfo(Stop po) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(LOAD);
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      // A missing row raises NoDataFoundException, which the catch below rethrows unchanged
      // instead of passing it to the handler.
      if (!rs.next()) {
        throw new NoDataFoundException("STOP " + po.getID());
      }
      fill(rs, po);
    } catch (ServerArchipelException e) {
      throw e;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Stop> list = new ArrayList<>();
    try {
      String sql = "select " + COLUMNS + FROM;
      String where = getSQLWhere(sc);
      if (where != null) {
        sql = sql.concat(" where " + where);
      }
      // Ordering by route control and then stop number gives each route control's stops in driving
      // order.
      stmt = Transaction.getConnection().prepareStatement(sql + " order by S.ROUTECONTROL_ID, S.STOPNUMBER");
      // There are bind values only when getSQLWhere produced a clause.
      if (where != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        list.add(read(rs));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }

  /**
   * Maps property names used in SelectionCriteria to SQL columns. drivingDate works only because
   * FROM joins ROUTECONTROL as RC. Unknown names throw.
   */
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "routeControl":
        return "S.ROUTECONTROL_ID";
      case "customer":
        return "S.CUSTOMER_LINK_ID";
      case "status":
        return "S.STATUS";
      case "stopNumber":
        return "S.STOPNUMBER";
      case "drivingDate":
        return "RC.DRIVINGDATE";
      default:
        throw new IllegalArgumentException("Wrong property : " + property);
    }
  }

  /**
   * A missing reference is written as SQL NULL rather than 0.
   */
  private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
    if (po == null) {
      stmt.setNull(index, Types.NUMERIC);
    } else {
      stmt.setLong(index, po.getID());
    }
  }

  /**
   * On create the new ID is bound first, as in CREATE. On store the ID is bound last, for STORE's
   * where clause. Returns 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    Stop stop = (Stop) po;
    if (createOperation) {
      id = getTableNextID(Transaction.getConnection(), "STOP");
      stmt.setLong(index++, id);
      // The object gets its ID before the insert runs, so it keeps that ID even if executeUpdate
      // fails.
      po.setID(id);
    }
    setID(stmt, index++, stop.getRouteControl());
    setID(stmt, index++, stop.getCustomer());
    setID(stmt, index++, stop.getDeliveryPoint());
    setID(stmt, index++, stop.getRouteStop());
    stmt.setInt(index++, stop.getStopNumber());
    stmt.setInt(index++, stop.getStatus());
    setID(stmt, index++, stop.getMoveOutStop());
    setID(stmt, index++, stop.getMoveToStop());
    stmt.setString(index++, stop.getRouteListInstructions());
    stmt.setString(index++, stop.getRouteStopCode());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // A store that matches no row, for instance one removed since it was loaded, is reported as
    // NO_DATA_FOUND.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  public long create(PreparedStatement stmt, Stop po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, Stop po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  // ---- queries ------------------------------------------------------------------------------

  /** The customer's stops in the route control; withoutCancelled leaves out cancelled and moved-out stops. */
  @Override
  public List<Stop> getStopsForCustomerInRouteControl(long customerID, long routeControlID, boolean withoutCancelled)
      throws ServerArchipelException {
    // The status codes are written into the SQL text; only the IDs are bound.
    return query("where S.CUSTOMER_LINK_ID = ? and S.ROUTECONTROL_ID = ?"
        + (withoutCancelled ? " and S.STATUS not in (" + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ")" : "")
        + " order by S.STOPNUMBER", customerID, routeControlID);
  }

  /** The stops of the given route (status) controls, by route control and stop number. */
  @Override
  public ArrayList getStopsForLinkOrdersToRouteControl(ArrayList routeControlIDs) throws ServerArchipelException {
    ArrayList<Stop> result = new ArrayList<>();
    // A null list gives an empty result. The result is grouped in the order of the given IDs, each
    // group by stop number.
    if (routeControlIDs == null) {
      return result;
    }
    // with the route of the route control and the customer's number and name, which the process reports
    for (Object id : routeControlIDs) {
      // Accepts persistent objects or numbers. Any other element type fails with
      // ClassCastException.
      long rcID = id instanceof PersistentObject ? ((PersistentObject) id).getID() : ((Number) id).longValue();
      // The route and customer columns come after the 14 in COLUMNS, at positions 15 to 19. The
      // query runs once per route control.
      result.addAll(rows("select " + COLUMNS + ", R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, C.CUSTOMERNUMBER, C.NAME" + FROM
          + "left outer join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID left outer join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID "
          + "where S.ROUTECONTROL_ID = ? order by S.STOPNUMBER", rs -> {
            Stop stop = read(rs);
            // When the route control has no route, column 15 reads as 0 and a Route with ID 0 is
            // set.
            if (stop.getRouteControl() != null) {
              obvatia.bl.delivery.Route route = new obvatia.bl.delivery.Route(rs.getLong(15));
              route.setRouteNumber(rs.getInt(16));
              route.setDescription(rs.getString(17));
              stop.getRouteControl().setRoute(route);
            }
            if (stop.getCustomer() != null) {
              stop.getCustomer().setNumber(rs.getLong(18));
              stop.getCustomer().setName(rs.getString(19));
            }
            return stop;
          }, rcID));
    }
    return result;
  }

  /** Records the file name of the container usage report made for the stop. */
  @Override
  public void updateStopForPDFCntUsageReportGeneration(long stopID, String fileName) throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      stmt = Transaction.getConnection().prepareStatement("update STOP set PDFCNTUSAGEREPORT = ? where STOP_ID = ?");
      stmt.setString(1, fileName);
      stmt.setLong(2, stopID);
      // The row count is not checked, so an unknown stop ID updates nothing and raises nothing.
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * The stops of the plant's route controls on the driving date, of the routes with a route number
   * between min and max (all routes when allRoutes), not cancelled or moved out.
   */
  @Override
  public ArrayList getAllStopsForExternalRouteOptimization(Date drivingDate, int minRouteNumber, int maxRouteNumber,
      boolean allRoutes, long plantID) throws ServerArchipelException {
    // The inner join to ROUTE leaves out route controls without a route. "? = 1 or" lets one
    // statement serve both modes: allRoutes binds 1 and the range is ignored. Otherwise min 100,
    // max 199 selects routes 100 to 199 inclusive.
    ArrayList<Stop> stops = query("join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.DRIVINGDATE = ? and RC.PLANT_ID = ? "
        + "and S.STATUS not in (" + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ") "
        + "and (? = 1 or R.ROUTENUMBER between ? and ?) order by R.ROUTENUMBER, S.STOPNUMBER",
        drivingDate, plantID, allRoutes ? 1 : 0, minRouteNumber, maxRouteNumber);
    for (Stop stop : stops) {
      // Each stop triggers several further loads.
      loadForExternalRouteOptimization(stop);
    }
    return stops;
  }

  /**
   * What the route-optimiser export writes of a stop: its route control with route (number, driving day)
   * and plant, the customer with debtor and market segment, the route stop and the delivery point.
   */
  private void loadForExternalRouteOptimization(Stop stop) throws ServerArchipelException {
    // The route control is never null here, because the query's condition on RC.DRIVINGDATE
    // requires a joined row.
    RouteControl rc = stop.getRouteControl();
    obvatia.bl.Main.getBean(IPDRouteControl.class).loadInfo(rc, true);
    // The route and plant loaded here are the ones set on the route control by the loadInfo above;
    // fill sets neither.
    obvatia.bl.Main.getBean(obvatia.dal.delivery.IPDRoute.class).loadInfo(rc.getRoute());
    obvatia.bl.Main.getBean(obvatia.dal.plant.IPDPlant.class).loadInfo(rc.getPlant());
    obvatia.dal.customer.IPDCustomer pdCustomer = obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomer.class);
    Customer customer = stop.getCustomer();
    pdCustomer.loadInfo(customer, true);
    if (customer.getDebtor() != null) {
      pdCustomer.loadInfo(customer.getDebtor());
    }
    // Only the segment's code is filled in; the segment object has no ID.
    obvatia.bl.customer.MarketSegment segment = new obvatia.bl.customer.MarketSegment();
    segment.setCode(firstRow("select M.CODE from CUSTOMER C join MARKETSEGMENT M on M.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID"
        + " where C.CUSTOMER_ID = ?", rs -> rs.getString(1), customer.getID()));
    customer.setMarketSegment(segment);
    if (stop.getRouteStop() != null) {
      obvatia.bl.Main.getBean(obvatia.dal.delivery.IPDRouteStop.class).loadInfo(stop.getRouteStop());
    }
    if (stop.getDeliveryPoint() != null) {
      obvatia.bl.Main.getBean(obvatia.dal.customer.IPDDeliveryPoint.class).loadInfo(stop.getDeliveryPoint(), true);
    }
  }

  /** The first driving date after the delivery date on which the customer has a (not cancelled) stop. */
  @Override
  public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long customerID, Date deliveryDate) throws ServerArchipelException {
    // Strictly after: a stop on the delivery date itself does not count. Ascending date order
    // makes the first row the earliest such date.
    Stop stop = first(query("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE > ? and S.STATUS not in ("
        + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ") order by RC.DRIVINGDATE", customerID, deliveryDate));
    // The stop always has a route control here, since the date condition matched a joined row.
    return stop == null ? null : stop.getRouteControl().getDrivingDate();
  }

  /** The stop that the given (moved-out) stop was moved to, or null. */
  @Override
  public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long stopID) throws ServerArchipelException {
    // Searches by MOVEOUTSTOP_ID, that is, the new stop that refers back to the given one.
    return first(query("where S.MOVEOUTSTOP_ID = ?", stopID));
  }

  /**
   * The customer's stop on the driving date: of the delivery point when deliveryPointID is not -1,
   * of the route stop when routeStopID is not -1; movedOutToo also accepts moved-out stops.
   */
  @Override
  public Stop getStopForCustomerForDate(long customerID, Date date, boolean movedOutToo, int deliveryPointID, int routeStopID)
      throws ServerArchipelException {
    // Widens to the long overload; -1 stays -1.
    return getStopForCustomerForDate(customerID, date, movedOutToo, (long) deliveryPointID, routeStopID);
  }

  @Override
  public Stop getStopForCustomerForDate(long customerID, Date date, boolean movedOutToo, long deliveryPointID, int routeStopID)
      throws ServerArchipelException {
    // Each optional filter value is bound twice, and -1 switches that filter off. Cancelled stops
    // are always excluded. Of several matches, the one with the lowest stop number is returned.
    return first(query("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE = ? "
        + "and (? = -1 or S.DELIVERYPOINT_ID = ?) and (? = -1 or S.ROUTESTOP_ID = ?) "
        + "and S.STATUS <> " + STATUS_CANCELLED + (movedOutToo ? "" : " and S.STATUS <> " + STATUS_MOVED_OUT)
        + " order by S.STOPNUMBER", customerID, date, deliveryPointID, deliveryPointID, routeStopID, routeStopID));
  }

  /** The customer's stop on the route on the driving date, or null. */
  @Override
  public Stop getStopForCustomerForRoute(long customerID, long routeID, Date date) throws ServerArchipelException {
    // -1 accepts any delivery point.
    return getStopForCustomerForRoute(customerID, routeID, date, -1L);
  }

  /** As above, of the delivery point when deliveryPointID is not -1 (else any). */
  @Override
  public Stop getStopForCustomerForRoute(long customerID, long routeID, Date date, long deliveryPointID) throws ServerArchipelException {
    return first(query("where S.CUSTOMER_LINK_ID = ? and RC.ROUTE_ID = ? and RC.DRIVINGDATE = ? "
        + "and (? = -1 or S.DELIVERYPOINT_ID = ?) and S.STATUS not in (" + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ") "
        + "order by S.STOPNUMBER", customerID, routeID, date, deliveryPointID, deliveryPointID));
  }

  /** The stop with the stop number in the route control (for importing optimized routes), or null. */
  @Override
  public Stop getStopForOptimizingStatusImport(long routeControlID, int stopNumber) throws ServerArchipelException {
    // There is no order by, so if several stops share the number, which one is returned is not
    // defined.
    return first(query("where S.ROUTECONTROL_ID = ? and S.STOPNUMBER = ?", routeControlID, stopNumber));
  }

  /** The route control's stops to print on the order form (all stops, not cancelled or moved out). */
  @Override
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm) throws ServerArchipelException {
    ArrayList<Stop> stops = query("where S.ROUTECONTROL_ID = ? and S.STATUS not in (" + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ") "
        + "order by S.STOPNUMBER", routeControlID);
    // the order forms print the customer, delivery point, route (number, driver) and route stop of each stop
    for (Stop stop : stops) {
      loadIfSet(stop.getCustomer());
      loadIfSet(stop.getDeliveryPoint());
      loadIfSet(stop.getRouteStop());
      if (stop.getRouteStop() != null) {
        // The return route is loaded only when the stop has a route stop.
        loadIfSet(stop.getRouteStop().getReturnRoute());
      }
      if (stop.getRouteControl() != null) {
        loadIfSet(stop.getRouteControl());
        if (stop.getRouteControl().getRoute() != null) {
          loadIfSet(stop.getRouteControl().getRoute());
          loadIfSet(stop.getRouteControl().getRoute().getDriver());
        }
      }
    }
    return stops;
  }

  /**
   * IDs of 0 or less mean "not set", so no load is attempted for them.
   */
  private void loadIfSet(PersistentObject po) throws ServerArchipelException {
    if (po != null && po.getID() > 0) {
      genericLoadInfo(po);
    }
  }

  /** As above, limited to the given stops (stop IDs or Stop objects). */
  @Override
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm, ArrayList stops)
      throws ServerArchipelException {
    // Every stop of the route control is fully loaded before the filter is applied. A null list
    // returns all stops; an empty list returns none.
    ArrayList<Stop> all = getStopsForASCIIOrderForm(routeControlID, languageID, printOrderForm);
    if (stops == null) {
      return all;
    }
    java.util.HashSet<Long> wanted = new java.util.HashSet<>();
    for (Object o : stops) {
      // Same ID-or-Number rule as getStopsForLinkOrdersToRouteControl.
      wanted.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
    }
    all.removeIf(s -> !wanted.contains(s.getID()));
    return all;
  }

  /** The customer's stops on route controls of the plant, by driving date. */
  @Override
  public ArrayList getStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException {
    return query("where S.CUSTOMER_LINK_ID = ? and RC.PLANT_ID = ? order by RC.DRIVINGDATE, S.STOPNUMBER", customerID, plantID);
  }

  /** True when the route stop with the stop number has a stop moved out on the driving date. */
  @Override
  public boolean isStopMovedOutForDrivingDate(long routeStopID, long stopNumber, Date drivingDate) throws ServerArchipelException {
    return !query("where S.ROUTESTOP_ID = ? and S.STOPNUMBER = ? and RC.DRIVINGDATE = ? and S.STATUS = " + STATUS_MOVED_OUT,
        routeStopID, stopNumber, drivingDate).isEmpty();
  }

  @Override
  public int getStopNumberForStopID(long stopID) throws ServerArchipelException {
    Stop stop = first(query("where S.STOP_ID = ?", stopID));
    return stop == null ? 0 : stop.getStopNumber();
  }

  @Override
  public void createStopSignature(DeliverySignature ds) throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      // The ID is taken before the insert but set on the signature only after the insert succeeds.
      long id = getTableNextID(Transaction.getConnection(), "DELIVERYSIGNATURE");
      stmt = Transaction.getConnection().prepareStatement("insert into DELIVERYSIGNATURE (DELIVERYSIGNATURE_ID, STOP_ID, "
          + "PERSONIDENTIFICATION, BARCODE, SCANTIMESTAMP, SCANNED_YN, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)");
      stmt.setLong(1, id);
      setID(stmt, 2, ds.getStop());
      stmt.setString(3, ds.getPersonIdentification());
      stmt.setString(4, ds.getBarcode());
      stmt.setTimestamp(5, ds.getScanTimestamp());
      // The flag is stored as "Y" or "N".
      stmt.setString(6, ds.isScannedYN() ? "Y" : "N");
      // Uses the delegate's own system user, as no user is passed in.
      stmt.setLong(7, getSysUserID());
      stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
      stmt.executeUpdate();
      ds.setID(id);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * The customers of the route control's stops (not cancelled or moved out) at the sort sequence: a
   * smart barcode carries the stop's place in the route list, which is its stop number.
   */
  @Override
  public List<Long> getCustomerBySortSequence(long routeControlID, int sortSequence) throws ServerArchipelException {
    List<Long> customers = new ArrayList<>();
    for (Stop stop : query("where S.ROUTECONTROL_ID = ? and S.STOPNUMBER = ? and S.STATUS not in ("
        + STATUS_CANCELLED + ", " + STATUS_MOVED_OUT + ")", routeControlID, sortSequence)) {
      // Removes duplicates while keeping the first-seen order of customers.
      if (stop.getCustomer() != null && !customers.contains(stop.getCustomer().getID())) {
        customers.add(stop.getCustomer().getID());
      }
    }
    return customers;
  }
}
