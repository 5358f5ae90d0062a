package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.dal.PDPOChild;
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

  public PDDeliverySchemesPerStop() {
    super(null, null, "delete from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ?");
    REMOVE_ALL = "delete from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?";
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, DeliverySchemesPerStop po, long sysUserID) throws Exception {
    throw new UnsupportedOperationException("create is not written yet");
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, DeliverySchemesPerStop po, long sysUserID) throws Exception {
    throw new UnsupportedOperationException("store is not written yet");
  }

  @Override
  protected long getParentID(PersistentObject po) {
    throw new UnsupportedOperationException("getParentID is not written yet");
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Delivery scheme per stop " + po.getID();
  }

  @Override
  public ArrayList<DeliverySchemesPerStop> loadAll(long parentID) throws ServerArchipelException {
    throw new UnsupportedOperationException("loadAll is not written yet");
  }

  /**
   * Of the delivery schemes that the route stop delivers the customer on day dayId, the one of the
   * highest frequency; null when none.
   */
  @Override
  public DeliveryScheme getMaxFreqDeliverySchemePerStopForDay(long customerId, int dayId, long stopId) throws ServerArchipelException {
    long id = id("select DS.DELIVERYSCHEME_ID from DELIVERYSCHEMESPERSTOP DSS, DELIVERYSCHEME DS where DS.DELIVERYSCHEME_ID = DSS.DELIVERYSCHEME_ID"
        + " and DSS.CUSTOMER_ID = ? and DSS.DAY_ID = ? and DSS.ROUTESTOP_ID = ? order by DS.FREQUENCY desc, DS.DELIVERYSCHEME_ID", customerId, dayId, stopId);
    if (id <= 0)
      return null;
    DeliveryScheme scheme = new DeliveryScheme(id);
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

  @Override
  public List<DeliverySchemesPerStop> getAllDeliverySchemesPerStopForDay(long customerId, long dayId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeliverySchemesPerStopForDay is not written yet");
  }

}
