/*
 * Declares persistence operations for DeliveryScheme objects on top of the generic
 * IPersistenceDelegate contract, typed on DeliveryScheme. It covers scheme lookups by route stop,
 * customer, price list, frequency and offset, plus methods that return java.sql.Date delivery
 * dates. Each method may throw ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTODayOfWeekDeliveryScheme;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public interface IPDDeliveryScheme extends IPersistenceDelegate<DeliveryScheme> 
{
	ArrayList getDeliverySchemesPerRouteStop(long routeStopId) throws ServerArchipelException;	
	/**
	 * There are two getDeliveryDateExchangeMethod4 overloads. This one takes a customer, a scheme,
	 * a date and a Calendar; the next one also takes a delivery point and a container id. Both
	 * return java.sql.Date rather than java.util.Date.
	 */
	Date getDeliveryDateExchangeMethod4(long customerId, long deliverySchemeId, Date deliveryDate,Calendar calendar) throws ServerArchipelException;
    Date getDeliveryDateExchangeMethod4(long customerId, long deliverySchemeId, long deliveryPoint, Date deliveryDate, Calendar calendar, long containerId) throws ServerArchipelException;
    int getDeliverySchemeFrequencyForCode(String deliverySchemeCode) throws ServerArchipelException;
    /**
     * Although this compares two DeliveryScheme instances, it is declared with
     * ServerArchipelException, so callers must handle that exception even for this comparison.
     */
    boolean matchDeliveryScheme(DeliveryScheme ds, DeliveryScheme ds1) throws ServerArchipelException;
	/**
	 * Returns only a long. By contrast, getHighestFreqDelSchemePerCustomerPLPC returns a full
	 * DeliveryScheme and takes customer, module, price list and priority customer ids.
	 */
	long getDeliverySchemeWithHighFrequency() throws ServerArchipelException;
	
	ArrayList getDeliverySchemesAndRoutesForCustomerScreen(long customerId, DeliveryScheme chosenDeliveryScheme) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria selectionCriteria, Language language) throws ServerArchipelException;
	ArrayList getDeliverySchemesThroughPLPDP(long priceListId, long priorityCustomerId, long priorityDepartmentId, long priorityEmploymentId) throws ServerArchipelException;
	DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerId, long moduleId, long priceListId,long priorityCustomerId) throws ServerArchipelException;
	/**
	 * Frequency and offset are both int and sit next to each other, so swapping them compiles
	 * without any warning.
	 */
	long getDeliverySchemeIDForFrequencyAndOffset(int frequency,int offset) throws ServerArchipelException;
	ArrayList getActiveDeliverySchemesForRouteStop(long routeStopId) throws ServerArchipelException;
	List<Integer> getAllDeliveryFrequencies() throws ServerArchipelException;
	List<DTODayOfWeekDeliveryScheme> getNextPossibleDeliveriesBasedOnDayOfWeekAndDeliveryScheme(long deliverySchemeID) throws ServerArchipelException;
}
