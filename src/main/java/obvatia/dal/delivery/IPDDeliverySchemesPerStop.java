package obvatia.dal.delivery;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for DeliverySchemesPerStop records, which are handled as children of a
 * parent persistent object through IPDPOChild. Every method can fail with ServerArchipelException.
 */
public interface IPDDeliverySchemesPerStop extends IPDPOChild<DeliverySchemesPerStop>{
	
	/**
	 * Retrieves the max frequency in the archipelcp..deliveryscheme table for the customer and the day id.
	 * This will be the delivery scheme that for which the department tables must be filled for a specific day. 
	 * @param customerId - the customer id.
	 * @param dayId - the delivery day id.
	 * @param stopId - the stop id.
	 * @return {@link DeliveryScheme}
	 * @throws ServerArchipelException
	 */
	DeliveryScheme getMaxFreqDeliverySchemePerStopForDay(long customerId, int dayId, long stopId) throws ServerArchipelException;
	
	/**
	 * Retrieves all records in the archipelcp..deliveryschemesperstop table for the customer.
	 * @param customerId - the customer id.
	 * @param useDepartments - a flag which says if the customer use departments
	 * @return {@link ArrayList}
	 * @throws ServerArchipelException
	 */
	ArrayList geAllDeliverySchemePerStop(long customerId, boolean useDepartments) throws ServerArchipelException;
	/**
	 * Same as the two-argument overload, with one more flag, onlyActiveRoutes, for narrowing the
	 * result. The result is a raw ArrayList, so callers must cast its elements.
	 */
	ArrayList geAllDeliverySchemePerStop(long customerId, boolean useDepartments,boolean onlyActiveRoutes) throws ServerArchipelException;
	
	/**
	 * get all {@link DeliverySchemesPerStop} for PL/PC routestop
	 * @param pkId
	 * @return {@link ArrayList}
	 * @throws ServerArchipelException
	 */
	ArrayList geAllDeliverySchemePerRouteStop(long pkId) throws ServerArchipelException;
	
	/**
	 * Moves a stop from oldRouteId to newRouteId. Both route ids are passed, so the caller must
	 * know the stop's current route.
	 */
	void moveStop(long stopId, long oldRouteId, long newRouteId) throws ServerArchipelException;
	
	/**
	 * Takes the same four keys as getNumberOfRouteStops plus pk. The extra key lets the check tell
	 * the record being edited apart from other matches.
	 */
	boolean existsRouteStops(long stopId, long deliveryTimeId, long deliverySchemeId, long deliveryDayId, long pk) throws ServerArchipelException;
	
	/**
	 * Counts route stops that match all four ids. It returns an int count rather than a boolean,
	 * unlike existsRouteStops.
	 */
	int getNumberOfRouteStops(long stopId, long deliveryTimeId, long deliverySchemeId, long deliveryDayId) throws ServerArchipelException;
	
	/**
	 * Takes a java.sql.Date, so callers holding a java.util.Date must convert it first. The result
	 * is a raw ArrayList.
	 */
	ArrayList getRouteStopsForCustomer(long routeId,long customerId,long routeStopId,long deliveryTimeId,Date deldate) throws ServerArchipelException;

	/**
	 * Receives the whole DeliverySchemesPerStop object rather than an id, so the caller must
	 * supply a populated instance.
	 */
	void removeOldStop(DeliverySchemesPerStop dsps) throws ServerArchipelException;

	/**
	 * Selects one record by customer, weekday, department and the customer's own route stop
	 * number. The number is passed as an int, while the other keys are long.
	 */
	DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerId, long weekDaysId, long customerDepartmentId, int customerRouteStopNr) throws ServerArchipelException;

	/**
	 * The only lookup here that returns a typed List. The day is passed as a long, whereas
	 * getMaxFreqDeliverySchemePerStopForDay takes an int dayId.
	 */
	List<DeliverySchemesPerStop> getAllDeliverySchemesPerStopForDay(long customerId, long dayId) throws ServerArchipelException;

}
