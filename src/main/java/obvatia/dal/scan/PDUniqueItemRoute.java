/*
 * Keeps one UNIQUEITEMROUTE row per unique item, keyed by the item's id, holding its last incoming
 * route and the route control and route planned to take it out. The PersistenceDelegate base runs
 * CREATE, STORE, LOAD, REMOVE and the locking select with bindFields and readDataIntoObject, which
 * follow the TABLE_FIELDS order. updatePlannedOutRouteAndDate clears the plan in this table and
 * the planned delivery date in UNIQUEITEM for the same id. determineDeliveryDateRouteSoil writes
 * nothing; it builds an unsaved UniqueItemRoute from the route controls around a pickup date for
 * the caller to store.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the routes of a unique item (UNIQUEITEMROUTE, one row an item: its id is the unique item's): the route it
 * last came in on, and the route control and route it is planned to go out on.
 */
@Repository
@Scope("prototype")
public class PDUniqueItemRoute extends PersistenceDelegate<UniqueItemRoute> implements IPDUniqueItemRoute {

  public PDUniqueItemRoute() {
    // This column order is shared by CREATE with its seven placeholders, by LOAD and by
    // readDataIntoObject.
    TABLE_FIELDS = "UNIQUEITEMROUTE_ID, LASTINROUTE_ID, PLANNEDOUTROUTE_ID, PLANNEDOUTROUTECONTROL_ID, PLANNEDROUTECONTROL_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "UNIQUEITEMROUTE";
    CREATE = "insert into UNIQUEITEMROUTE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
    LOAD = "select " + TABLE_FIELDS + " from UNIQUEITEMROUTE where UNIQUEITEMROUTE_ID = ?";
    STORE = "update UNIQUEITEMROUTE set LASTINROUTE_ID = ?, PLANNEDOUTROUTE_ID = ?, PLANNEDOUTROUTECONTROL_ID = ?, PLANNEDROUTECONTROL_ID = ?, SYSTEMUSER_ID = ?,"
        + " TIMESTAMP = ? where UNIQUEITEMROUTE_ID = ?";
    REMOVE = "delete from UNIQUEITEMROUTE where UNIQUEITEMROUTE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMROUTE where UNIQUEITEMROUTE_ID = ? for update";
  }

  /**
   * Binds the four references in STORE order, NULL where a reference is missing, then the caller's
   * user and the current time, returning the next free index.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, UniqueItemRoute po, long sysUserID, int index) throws SQLException {
    setRef(stmt, index++, po.getLastInRoute());
    setRef(stmt, index++, po.getPlannedOutRoute());
    setRef(stmt, index++, po.getPlannedOutRouteControl());
    setRef(stmt, index++, po.getPlannedRouteControl());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UniqueItemRoute po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    // A negative optLong result stands for NULL here and gives no reference; any other id gives a
    // reference holding only that id.
    long refID = optLong(rs, index++);
    po.setLastInRoute(refID < 0 ? null : new Route(refID));
    refID = optLong(rs, index++);
    po.setPlannedOutRoute(refID < 0 ? null : new Route(refID));
    refID = optLong(rs, index++);
    po.setPlannedOutRouteControl(refID < 0 ? null : new RouteControl(refID));
    refID = optLong(rs, index++);
    po.setPlannedRouteControl(refID < 0 ? null : new RouteControl(refID));
    // SYSTEMUSER_ID and TIMESTAMP are not read into po, but the index still moves past both, so
    // the returned index points after the TIMESTAMP column.
    index += 2;
    return index;
  }

  @Override
  public boolean existsUniqueItemRouteForUI(long dpartedUiID) throws ServerArchipelException {
    // count(*) returns one row, so this is true only when a route row exists for the item id.
    return id("select count(*) from UNIQUEITEMROUTE where UNIQUEITEMROUTE_ID = ?", dpartedUiID) > 0;
  }

  /** The item is no longer planned out: its planned out route and route controls are cleared, as is its planned delivery date. */
  @Override
  public void updatePlannedOutRouteAndDate(UniqueItem uiroute) throws ServerArchipelException {
    // One time serves both updates; the route row and the UNIQUEITEM row share the item's id, so
    // the same id keys both, and when the item has no route row the first update changes nothing
    // while the second still clears the date.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    execute("update UNIQUEITEMROUTE set PLANNEDOUTROUTE_ID = null, PLANNEDOUTROUTECONTROL_ID = null, PLANNEDROUTECONTROL_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where UNIQUEITEMROUTE_ID = ?", getSysUserID(), now, uiroute.getID());
    execute("update UNIQUEITEM set PLANNEDDELIVERYDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", getSysUserID(), now, uiroute.getID());
  }

  /**
   * The routes of soil picked up at the delivery point on orderDetailPickupDate (as the bulk packing assistant passes
   * them: soildOrderDetailId the plant, orderDetailId the customer, orderProductId the delivery point): the route that
   * last drove to the delivery point in the plant on or before that date came in with it; the first route control of the
   * plant with a stop at the delivery point after that date takes it out (planned route control, planned out route
   * control and route). A route not found is left empty.
   */
  @Override
  public UniqueItemRoute determineDeliveryDateRouteSoil(long soildOrderDetailId, long orderDetailId, long orderProductId, long substrSizedefinitionId,
      int soildQuantity, Date orderDetailPickupDate, long orderRouteID, long orderStopID, String location) throws ServerArchipelException {
    UniqueItemRoute uir = new UniqueItemRoute();
    // Route controls of the plant with at least one stop at the delivery point; the plant and
    // delivery point are bound first, then the date, and exists keeps a control with several such
    // stops from appearing twice.
    String routeControls = "select RC.ROUTECONTROL_ID, RC.ROUTE_ID from ROUTECONTROL RC where RC.PLANT_ID = ?"
        + " and exists (select 1 from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.DELIVERYPOINT_ID = ?)";
    // Latest driving date on or before the pickup, highest id first on a tie. Example: controls
    // driving on days 3, 5 and 8 with pickup on day 5 give day 5 as incoming and day 8 as
    // outgoing.
    long[] in = firstRow(routeControls + " and RC.DRIVINGDATE <= ? order by RC.DRIVINGDATE desc, RC.ROUTECONTROL_ID desc",
        rs -> new long[] { rs.getLong(1), rs.getLong(2) }, soildOrderDetailId, orderProductId, orderDetailPickupDate);
    if (in != null)
      uir.setLastInRoute(new Route(in[1]));
    long[] out = firstRow(routeControls + " and RC.DRIVINGDATE > ? order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID",
        rs -> new long[] { rs.getLong(1), rs.getLong(2) }, soildOrderDetailId, orderProductId, orderDetailPickupDate);
    // The same outgoing control fills both planned control fields and its route becomes the
    // planned out route; with no later control all three stay null.
    if (out != null) {
      uir.setPlannedRouteControl(new RouteControl(out[0]));
      uir.setPlannedOutRouteControl(new RouteControl(out[0]));
      uir.setPlannedOutRoute(new Route(out[1]));
    }
    return uir;
  }

  @Override
  public void createOrStoreInscan(UniqueItemRoute uiroute) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrStoreInscan is not written yet");
  }

  @Override
  public UniqueItemRoute getUniqueItemRouteLastOutRoute(UniqueItemRoute uiroute, long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getUniqueItemRouteLastOutRoute is not written yet");
  }

  @Override
  public void updateUniqueItemsForCancelOrMoveStop(long customerId, boolean moveStop, long departedRouteId, long departedStopId, Date pickUpDate,
      boolean routeAndStopOnly) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemsForCancelOrMoveStop is not written yet");
  }

  @Override
  public void updateUniqueItemsForCancelOrMoveStop(ArrayList customerIds, boolean moveStop, long departedRouteId, long departedStopId, Date pickUpDate,
      boolean routeAndStopOnly) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemsForCancelOrMoveStop is not written yet");
  }

  @Override
  public void updateUniqueItemsForMoveStop(long customerId, long destinationRouteId, long destinationStopId, long locationId, Date pickUpDate)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemsForMoveStop is not written yet");
  }

  @Override
  public void updateUniqueItemsForMoveStop(ArrayList uniqueItemRouteIds, long distributionPointID, long stopID, long destinationRouteID, Date pickUpDate)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("updateUniqueItemsForMoveStop is not written yet");
  }

  @Override
  public UniqueItemRoute determineDeliveryDateRouteClean(long clientOrderDetailId, long orderDetailId, long productId, long sizeDefinitionId, int noOfUnits,
      Date orderDetailPickUpDate, long distributionPointId, long stopId, String location, boolean addUnits) throws ServerArchipelException {
    throw new UnsupportedOperationException("determineDeliveryDateRouteClean is not written yet");
  }

  @Override
  public UniqueItemRoute determineDeliveryDateRouteSoil(long soildOrderDetailId, long orderDetailId, long orderProductId, long substrSizedefinitionId,
      int soildQuantity, Date orderDetailPickupDate, long orderRouteID, long orderStopID, String location, boolean idMoved) throws ServerArchipelException {
    // Gives the same result as the nine-argument form, whatever idMoved is.
    return determineDeliveryDateRouteSoil(soildOrderDetailId, orderDetailId, orderProductId, substrSizedefinitionId, soildQuantity, orderDetailPickupDate,
        orderRouteID, orderStopID, location);
  }

  @Override
  public UniqueItemRoute determineDeliveryDatePWBSoil(long orderId, long primaryOrderProductId, long substrOrderProductId, long substrSizedefinitionId,
      Date orderPickupDate, long orderRouteID, String location, boolean isMovedByPlanning) throws ServerArchipelException {
    throw new UnsupportedOperationException("determineDeliveryDatePWBSoil is not written yet");
  }

  @Override
  public UniqueItemRoute getReturnRouteInfoForPickUpDateAndDistributionPoint(long returnRouteID, Date returnPickUpDate, long distributionPointID)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("getReturnRouteInfoForPickUpDateAndDistributionPoint is not written yet");
  }
}
