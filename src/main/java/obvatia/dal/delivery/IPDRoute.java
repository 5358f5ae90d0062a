package obvatia.dal.delivery;

import obvatia.bl.plant.Plant;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDRoute of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDRoute extends IPersistenceDelegate<Route> {

  /**
   * The code of the route with routeID.
   */
  public String getRouteCode(long routeID) throws ServerArchipelException;

  /**
   * The route number and driving day of the route the route control belongs to.
   */
  public DTONumber getRouteNumberAndDay(long routeControlId) throws ServerArchipelException;

  /**
   * Like getNextDateFromMovedInStops, but manual stops are considered as well as moved-in stops.
   */
  public Stop getNextDateFromMovedInOrManualStops(Date date, Object object, long customerID, long deliveryPointID, int value) throws ServerArchipelException;

  /**
   * The next stop from date on among the stops moved in for the customer and delivery point.
   */
  public Stop getNextDateFromMovedInStops(Date date, Object object, long customerID, long deliveryPointID) throws ServerArchipelException;

  /** The route with the number that drives on the day from the plant; null when there is none. */
  public Route getRouteByNumberDayAndPlant(int routeNumber, long drivingDayID, long plantID) throws ServerArchipelException;

  /**
   * The customer's next stops for its bag tags from fromDate (today when null): [0] on the route of its route
   * stop, [1] on the return route of that route stop; of the plant when one is given.
   */
  public ArrayList getRoutesInfoForBagTag(long customerID, Date fromDate, Plant plant, long deliveryPointID) throws ServerArchipelException;

  public void updatePlantIDAndDepotID(long iD, long id, int value) throws ServerArchipelException;

  /** The driving days (comma-separated day numbers) of the routes that visit the customer in the plant. */
  public String getAllDrivingsDaysForCustAndPlant(long customerID, long plantID) throws ServerArchipelException;

}
