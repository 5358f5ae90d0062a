/*
 * Declares the persistence contract for RouteStop objects. It extends IPDPOChild<RouteStop>, which
 * supplies the generic child operations, and adds lookups keyed by customer, route, delivery
 * point, week number or day, along with update, inactivation and bulk-creation operations. Almost
 * every method reports failure through the checked ServerArchipelException. Two do not:
 * prepareStatementRouteStopsForRouteInfoExport throws Exception and callOnlineRouteChange throws
 * SQLException, so callers need separate handling for them. Many lookups come as overload families
 * that add parameters such as an activation date or an only-active flag.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public interface IPDRouteStop extends IPDPOChild<RouteStop> {

	/**
	 * The parent is typed as the general PersistentObject, not RouteStop or Route, so the language
	 * lets any persistent object be passed here.
	 */
	public int getMaxSequenceNumber(PersistentObject parent) throws ServerArchipelException;
	/**
	 * Returns a single RouteStop, not a list, for the combination of customerId, date, routeId and
	 * distributionPointId.
	 */
	public RouteStop getRouteStopForCustomerForDate(long customerId, Date date, long routeId, long distributionPointId) throws ServerArchipelException;
	/**
	 * Differs from getRouteStopsAtCustomersToInvoice below by taking a start date and an
	 * InvoiceFrequency plus a customer-group discount flag, where that method takes only a
	 * considerTransferObjects flag.
	 */
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoiceForDirectUS(RouteControl parent, Date startDateFixedInvoiceFrequency,
			BusinessUnit parentBusinessUnit, InvoiceFrequency invoiceFrequency,
			boolean withDiscountsForCustomerGroup) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl parent,
			BusinessUnit parentBusinessUnit, boolean considerTransferObjects)
			throws ServerArchipelException;
	/**
	 * The route control is passed as a plain long id here, not as a RouteControl object; the
	 * overload below adds a stockCount date.
	 */
	public ArrayList<RouteStop> getRouteStopsAtCustomersToConsignment(long currentRouteControlId) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopsAtCustomersToConsignment(long currentRouteControlId, Date stockCount) throws ServerArchipelException;
	public RouteStop getFirstRouteStopForCustomer(long customerId, Date date) throws ServerArchipelException;
	/**
	 * The two-argument form omits the includeInactive flag that the overload below lets callers
	 * set explicitly.
	 */
	public ArrayList<RouteStop> getRouteStopForCustomerForGarments(long customerId, long routeId) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopForCustomerForGarments(long customerId, long routeId, boolean includeInactive) throws ServerArchipelException;
	/**
	 * First of three overloads keyed by customer, delivery point and week number; the later ones
	 * add noCorresponding and then noCorrespondingLimit. A fourth overload further down takes only
	 * customerId.
	 */
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo, boolean noCorresponding) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId, long deliveryPointId, int weekNo, boolean noCorresponding, boolean noCorrespondingLimit) throws ServerArchipelException;
	/**
	 * Three overloads keyed by customer and route that add activationDate and then a second date;
	 * each returns one RouteStop.
	 */
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId) throws ServerArchipelException;
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId, Date activationDate) throws ServerArchipelException;
	public RouteStop getRouteStopForCustomerForRoute(long customerId, long routeId, Date activationDate, Date date) throws ServerArchipelException;
	public int getNumberOfPrintedSoilTickets(long customerId, long routeId, int weekNumber) throws ServerArchipelException;
	/**
	 * Returns a boolean, whereas the two isRouteStopDefinedForCustomer overloads below return a
	 * long, so their callers receive a number, not a flag.
	 */
	public boolean isRouteStopDefinedForAnotherCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException;
	public long isRouteStopDefinedForCustomer(long customerId, long deliveryPointId, int weekNo, boolean onlyActive) throws ServerArchipelException;	
	public long isRouteStopDefinedForCustomer(long customerId, long deliveryPointId, int weekNo) throws ServerArchipelException;
	public boolean isRouteStopDefinedForRoute(long routeId) throws ServerArchipelException;
	public boolean existsOtherStopsWithGarmentDeliveryDays(long customerId, long deliveryPointId) throws ServerArchipelException;
	/**
	 * Raw ArrayList: its elements come back typed as Object and callers must cast them. The same
	 * holds for every other method here that returns ArrayList without a type argument.
	 */
	public ArrayList getRouteStopsForCustomerAndRoute(long customerId, long routeId) throws ServerArchipelException;
	/**
	 * Takes no routeId, while both getNoOfRouteStopsForCustomer overloads below require one, and
	 * one of them adds onlyActive.
	 */
	public int getNoOfRouteStopsForCustomerAndDay(long customerId, long dayId) throws ServerArchipelException;
	public int getNoOfRouteStopsForCustomer(long customerId, long dayId, long routeId) throws ServerArchipelException;
	public int getNoOfRouteStopsForCustomer(long customerId, long dayId, long routeId, boolean onlyActive) throws ServerArchipelException;
	public String getRouteListInstructions(long depId) throws ServerArchipelException;
	public ArrayList getRouteStopsForCustomerAndPlant(long customerId, long plantId) throws ServerArchipelException;
	public boolean hasRouteStopsForCustomerAndRoute(long customerId,long deliveryPointId) throws ServerArchipelException;
	public ArrayList getAllSortBatchDefinitionsContents(long sortBatchId) throws ServerArchipelException;
	public ArrayList getContentsPerSortBatch(long sortBatchId) throws ServerArchipelException;
	public ArrayList getAllRouteStopsForCustomerForDay(long customerId, long dayId, long plantId,long sortBatchId, Date date) throws ServerArchipelException;
	/**
	 *  Bussines hours from delivery point, active between start and end date
	 */
	public DeliveryPoint getBussHrsPerStop(Stop parent) throws ServerArchipelException;
	/**
	 *  Bussines hours from delivery point, active between start and end date, 
	 *  if delivery point is not indicated a random delivery point is returned.
	 */
	public DeliveryPoint getBussHrsPerStop(Stop parent, long deliveryPointId) throws ServerArchipelException;
	/**
	 * The day is passed as an int, and this method returns a single RouteStop for a route.
	 */
	public RouteStop getRouteStopForRouteInfoExport(long routeId, int day) throws ServerArchipelException;
	/**
	 * Hands a java.sql PreparedStatement to the caller and declares the broad Exception rather
	 * than ServerArchipelException.
	 */
	public PreparedStatement prepareStatementRouteStopsForRouteInfoExport() throws Exception;
	public ArrayList getCustomersForRoute(long routeId) throws ServerArchipelException;
	public ArrayList<DeliveryScheme> getDeliverySchemePerStop(long routeStopId) throws ServerArchipelException;
	public RouteStop getRouteStopForCustRouteDelPoint(long customerId, long routeId,long deliveryPointId) throws ServerArchipelException;
	/**
	 * Takes a customer service date range as From and To dates together with the noCorresponding
	 * flag used by other overloads here.
	 */
	public boolean isAllowedStopNumber(RouteStop routeStop, Date customerServiceDateFrom, Date customerServiceDateTo, boolean noCorresponding) throws ServerArchipelException;
	/**
	 * Returns nothing, so the only signal a caller receives about the weekFrom to weekTo range is
	 * a thrown ServerArchipelException.
	 */
	public void addRouteStops(RouteStop routeStop, Date weekFrom, Date weekTo) throws ServerArchipelException;
	public ArrayList getStopsToBeCancelled(RouteStop routeStop) throws ServerArchipelException;
	public ArrayList loadAll(long customerId, boolean hanger ) throws ServerArchipelException;
	public ArrayList getFutureStops(RouteStop parent) throws  ServerArchipelException;
	public void endStandardDeliveries(RouteStop parent) throws ServerArchipelException;
	public void createNewPermanentRouteStop(RouteAssistantTransaction parent) throws ServerArchipelException;
	public RouteStop getMovedRouteStopForInscan(long customerId, Date date) throws  ServerArchipelException;
	public ArrayList getStopsSatusBring(ArrayList list, boolean isForRouteFinder) throws  ServerArchipelException;
	/**
	 * Retrieves the route stop for return route for the provided route stop if exists, otherwise null.
	 */
	public RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException;
	/**
	 * Five-argument form keyed by weekDay, startDate, customer, route and stopNumber.
	 * checkIfExistsActiveRouteStop at the end of the file takes the same parameter list under a
	 * separate name.
	 */
	public boolean checkIfExistsRouteStop(int weekDay, Date startDate, long customerId, long routeId, int stopNumber) throws ServerArchipelException;
	public boolean checkIfExistsRouteStop(int weekDay, Date date, long customerId) throws ServerArchipelException;

	/**
	 * Overload pair: one takes a single route stop id, the other takes a dayId with a Date. A call
	 * with a long and a Date therefore resolves to the second form.
	 */
	public void inactivateRouteStop(long routeStopId) throws ServerArchipelException;
	public void inactivateRouteStop(long dayId, Date date) throws ServerArchipelException;
	public Route getMinRouteForCustomer(long customerId, Date date) throws ServerArchipelException;
	public RouteStop getRouteStopForCustRouteDelPoint(long customerId, long routeId,long deliveryPointId,boolean noCorresponding) throws ServerArchipelException;
	public ArrayList getCustomerAndDeliverySchemesForDateField(long customerId) throws ServerArchipelException;	
	public void updateRouteStopForReplacedPerson(long deliveryPointId, long ratedServiceId) throws ServerArchipelException;	
	/**
	 * Returns a Map keyed by Integer with Object values and throws SQLException directly. Its many
	 * positional arguments include several ints and longs in a row, so argument order must be
	 * matched exactly.
	 */
	public Map<Integer,Object> callOnlineRouteChange(Date deliveryDate, Date packDate, long customerId,String customerCode, int routeListPosition, long routeId, String routeNumber,
		int stopNumber, String additionalInstructions, int dropStatus, long deliveryPointId, int travelTime, 
			String serviceInfo, int serviceTime) throws SQLException;

	/**
	 * Unlike the two earlier getRouteStopForCustRouteDelPoint overloads, which return one
	 * RouteStop, this form takes a stopNumber and a DeliveryPoint object and returns a raw list.
	 */
	public ArrayList getRouteStopForCustRouteDelPoint(int stopNumber, long customerId, long routeId, DeliveryPoint dp)
			throws ServerArchipelException;
	/**
	 * Receives the same int travelTime and serviceTime values that callOnlineRouteChange takes,
	 * but addresses the row by route stop id.
	 */
	public void updateTravelAndServiceMinutes(long routeStopId, int travelTime, int serviceTime) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopsForRouteControlCreation(long routeId) throws  ServerArchipelException;
	/**
	 * Returns a short, not an int, for a route and a day of week given as an int.
	 */
	public short getFirstUniqueSequence(long routeId, int dayOfWeek) throws ServerArchipelException;
	public ArrayList<RouteStop> getRouteStopForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * Retrieves a list of stops for a route
	 * @param criteria (fields: routeId, dayOfWeek)
	 */
	public ArrayList<Stop> getCollectionForMaps(SelectionCriteria criteria) throws ServerArchipelException;
	/**
	 * Takes a RouteControl parent and a customerId together with two boolean switches; the result
	 * is typed ArrayList<RouteStop>.
	 */
	public ArrayList<RouteStop> getRouteStopsAtCustomersToDeliver(RouteControl parent,
			long customerId, boolean triggerMixHanger, boolean isCreateDelDocMultipleSched) throws ServerArchipelException;	
	
	public boolean checkIfExistsActiveRouteStop(int weekDay, Date date, long customerId, long routeId, int stopNumber) throws ServerArchipelException;
}
