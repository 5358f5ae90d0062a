/*
 * Declares the data-access contract for UniqueItemRoute records, extending the generic persistence
 * delegate with operations for storing in-scan routes, finding a last outbound route, reassigning
 * unique items when a stop is cancelled or moved, determining delivery date and route for clean
 * and soil items, and checking or updating route data. Each operation reports failure as
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute>{

   public void createOrStoreInscan(UniqueItemRoute uiroute) throws ServerArchipelException;
  public UniqueItemRoute getUniqueItemRouteLastOutRoute(UniqueItemRoute uiroute,long customerId) throws ServerArchipelException;

  public void updateUniqueItemsForCancelOrMoveStop(long customerId, boolean moveStop, long departedRouteId, long departedStopId, java.sql.Date pickUpDate, boolean routeAndStopOnly) throws ServerArchipelException;
  /**
   * Same as the single-customer form, but takes a raw ArrayList of customer ids, so element types
   * are not checked at compile time.
   */
  public void updateUniqueItemsForCancelOrMoveStop(ArrayList customerIds, boolean moveStop, long departedRouteId, long departedStopId, java.sql.Date pickUpDate, boolean routeAndStopOnly) throws ServerArchipelException;
  public void updateUniqueItemsForMoveStop(long customerId, long destinationRouteId, long destinationStopId, long locationId, java.sql.Date pickUpDate) throws ServerArchipelException;
  /**
   * Unlike the overload above, this one is keyed by a raw ArrayList of unique-item route ids
   * rather than a customer. Its parameters are also in a different order, so positional long
   * arguments are easy to swap.
   */
  public void updateUniqueItemsForMoveStop(ArrayList uniqueItemRouteIds, long distributionPointID, long stopID, long destinationRouteID, java.sql.Date pickUpDate) throws ServerArchipelException;
  public UniqueItemRoute determineDeliveryDateRouteClean(long clientOrderDetailId, long orderDetailId, long productId, long sizeDefinitionId, int noOfUnits, java.sql.Date orderDetailPickUpDate, long distributionPointId, long stopId, String location,
									 boolean addUnits) throws ServerArchipelException ;
   public UniqueItemRoute determineDeliveryDateRouteSoil(long soildOrderDetailId, long orderDetailId, long orderProductId, long substrSizedefinitionId, int soildQuantity,
									 java.sql.Date orderDetailPickupDate, long orderRouteID, long orderStopID, String location) throws ServerArchipelException;
       /**
        * Overload of the soil variant above with an extra idMoved flag. All other parameters keep
        * the same order.
        */
       public UniqueItemRoute determineDeliveryDateRouteSoil(long soildOrderDetailId, long orderDetailId, long orderProductId, long substrSizedefinitionId, int soildQuantity,
									 java.sql.Date orderDetailPickupDate, long orderRouteID, long orderStopID, String location,boolean idMoved) throws ServerArchipelException ;
       public UniqueItemRoute determineDeliveryDatePWBSoil(long orderId, long primaryOrderProductId, long substrOrderProductId, long substrSizedefinitionId, java.sql.Date orderPickupDate, long orderRouteID, String location,boolean isMovedByPlanning) throws ServerArchipelException;
  public  boolean existsUniqueItemRouteForUI(long dpartedUiID)throws ServerArchipelException;
    public  UniqueItemRoute getReturnRouteInfoForPickUpDateAndDistributionPoint(long returnRouteID,java.sql.Date returnPickUpDate,long distributionPointID) throws ServerArchipelException;
    public void updatePlannedOutRouteAndDate(UniqueItem uiroute) throws ServerArchipelException;
    

}
