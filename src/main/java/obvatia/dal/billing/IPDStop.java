/*
 * Declares Stop queries and updates beyond the generic persistence of Stop. Lookups go by
 * customer, route, route control, date, stop id or stop number. Results come back as single Stop
 * objects, typed lists or raw ArrayLists, and each method declared here may throw
 * ServerArchipelException. It also stores delivery signatures and returns the customers at a sort
 * sequence.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStop extends IPersistenceDelegate<Stop> {

  public List<Stop> getStopsForCustomerInRouteControl(long customerID, long routeControlID, boolean withoutCancelled) throws ServerArchipelException;
  /**
   * The parameter and the result are raw ArrayLists, so the signature fixes no element types.
   */
  public ArrayList getStopsForLinkOrdersToRouteControl(ArrayList arrayList) throws ServerArchipelException;
  public void updateStopForPDFCntUsageReportGeneration(long stopID, String fileName) throws ServerArchipelException;
  /**
   * Selection is bounded by driving date, plant and a route number range, with the allRoutes flag
   * passed alongside the bounds.
   */
  public ArrayList getAllStopsForExternalRouteOptimization(Date drivingDate, int minRouteNumber, int maxRouteNumber, boolean allRoutes, long plantID) throws ServerArchipelException;
  public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long customerID, Date deliveryDate) throws ServerArchipelException;
  public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long stopID) throws ServerArchipelException;
  /**
   * The two overloads differ only in whether deliveryPointID is an int or a long. An int argument
   * selects this version and a long argument selects the next one.
   */
  public Stop getStopForCustomerForDate(long customerID, Date date, boolean movedOutToo, int deliveryPointID, int routeStopID) throws ServerArchipelException;
  public Stop getStopForCustomerForDate(long customerID, Date date, boolean movedOutToo, long deliveryPointID, int routeStopID) throws ServerArchipelException;
  /**
   * The second overload adds a deliveryPointID to the customer, route and date.
   */
  public Stop getStopForCustomerForRoute(long customerID, long routeID, Date date) throws ServerArchipelException;
  public Stop getStopForCustomerForRoute(long customerID, long routeID, Date date, long deliveryPointID) throws ServerArchipelException;
  public Stop getStopForOptimizingStatusImport(long routeControlID, int stopNumber) throws ServerArchipelException;
  /**
   * The second overload also takes a stops list. printOrderForm is typed as Object, so any value
   * compiles.
   */
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm) throws ServerArchipelException;
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm, ArrayList stops) throws ServerArchipelException;
  public ArrayList getStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException;
  public boolean isStopMovedOutForDrivingDate(long routeStopID, long stopNumber, Date drivingDate) throws ServerArchipelException;
  public int getStopNumberForStopID(long stopID) throws ServerArchipelException;
  /** Stores the delivery signature (signed barcode scan) of a stop. */
  public void createStopSignature(obvatia.bl.billing.DeliverySignature deliverySignature) throws ServerArchipelException;
  /** The customers of the route control's stops at the sort sequence (stop number) of a smart barcode. */
  public List<Long> getCustomerBySortSequence(long routeControlID, int sortSequence) throws ServerArchipelException;
}
