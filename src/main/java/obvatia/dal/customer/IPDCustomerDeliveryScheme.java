/*
 * Persistence contract for CustomerDeliveryScheme children that covers a customer's delivery
 * schemes, delivery days, billing days and route stops. It loads by customer, plpc or address id,
 * stores and deletes schemes, and answers queries day by day. Most methods pass days as int
 * values, but a few take them as long: existsDeliveryDay, getCustomerDeliverySchemeForDayAndScheme
 * and the five-argument getNextDeliveryDay. Many loads return raw ArrayList, and every method
 * declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDCustomerDeliveryScheme extends IPDPOChild<CustomerDeliveryScheme> {
    void removeCustomerDeliveryScheme(long crCustomerId, long deliverySchemeId, long routeId) throws ServerArchipelException;

    /**
     * Returns a boolean and takes a raw ArrayList of schemes, an overwrite flag and a
     * java.sql.Date validFrom.
     */
    boolean storeCustomerDeliverySchemes(long customerId, long plantId,
                                         ArrayList cds, boolean overwrite, Date validFrom) throws ServerArchipelException;

    /**
     * This overload takes validFromLong as a long, while storeCustomerDeliverySchemes takes a
     * Date; the later overload adds allowOverwriteContingent.
     */
    CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long validFromLong) throws ServerArchipelException;


    /**
     * The deletes differ in scope by their arguments. This one takes a customer and a plant id,
     * the ForOneCustomer form takes only a customer id, and the day and route-stop deletes take a
     * customer and a delivery scheme id.
     */
    void deleteCustomerDeliverySchemes(long customerId, long plantId) throws ServerArchipelException;

    void deleteCustomerDeliverySchemesForOneCustomer(long customerId) throws ServerArchipelException;

    void deleteCustomerDeliveryDays(long customerId, long deliverySchemeId) throws ServerArchipelException;

    void deleteRouteStops(long customerId, long deliverySchemeId) throws ServerArchipelException;

    /**
     * Adds a dayOfWeekId to the two-argument deleteRouteStops.
     */
    void deleteRouteStops(long customerId, long deliverySchemeId, long dayOfWeekId) throws ServerArchipelException;

    void cleanCustomerAndDepartmentDeliveryDays(long plpcId) throws ServerArchipelException;

    /**
     * Both overloads return typed DeliveryScheme lists for an int dayId, and the second adds a
     * plantId.
     */
    ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int dayId, boolean allCustomerDS) throws ServerArchipelException;

    ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int dayId, boolean allCustomerDS, long plantId) throws ServerArchipelException;

    DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId, int dayId) throws ServerArchipelException;

    /**
     * dayOfWeekForCust is an int and days is a raw ArrayList whose element type the signature does
     * not fix.
     */
    void storeDeliveryDays(long customerId, long deliverySchemeId, int dayOfWeekForCust, ArrayList days) throws ServerArchipelException;

    /**
     * There are three loadAllInfo overloads. The two-argument one declared further down names its
     * first parameter customerDeliveryAddressId rather than customerId.
     */
    ArrayList loadAllInfo(long customerId) throws ServerArchipelException;

    ArrayList loadAllInfo(long customerId, boolean active, Date validFrom) throws ServerArchipelException;

    ArrayList<Day> loadAllDeliveryDays(long customerId, long deliverySchemeId) throws ServerArchipelException;

    boolean existsOtherSchemeWithDelivery(long customerId, long deliverySchemeId, int dayOfWeek) throws ServerArchipelException;

    List<Long> getDeliverySchemes(long customerId, long deliverySchemeId, int dayId) throws ServerArchipelException;

    void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId, long deliverySchemeId, String code) throws ServerArchipelException;

    /**
     * One loadAll takes a plpcId and a flag; the other takes a customerId, a flag and a
     * businessUnitId typed as int, while other ids here are long.
     */
    ArrayList loadAll(long plpcId, boolean all) throws ServerArchipelException;

    ArrayList loadAll(long customerId, boolean all, int businessUnitId) throws ServerArchipelException;

    /**
     * Returns an int. The five-argument overload adds a long dayOfWeek and keeps the parameter
     * names imstead and deliveryScheme2.
     */
    int getNextDeliveryDay(long customerId, long deliverySchemeId, int currentDay, int deliveryFrequency) throws ServerArchipelException;

    boolean isCustomerDeliveredOnDay(long customerId, long deliverySchemeId, int dayId, int startDay) throws ServerArchipelException;

    boolean isCustomerDeliverySchemeDefined(long crCustomerId, long deliveryScheme) throws ServerArchipelException;

    ArrayList getAllDistinctCustomerDeliverySchemes(long plpcId) throws ServerArchipelException;

    String getDeliverySchemeCodeWithHighFreq(long plpcId) throws ServerArchipelException;

	CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long validFrom, boolean allowOverwriteContingent) throws ServerArchipelException;
	/**
	 * The boolean parameter is named b, so its role is not stated by the signature.
	 */
	ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plpcId, boolean b) throws ServerArchipelException;
	void deleteCustomerDeliveryDay(long plpcId, long deliveryDaysId)throws ServerArchipelException;
	void deleteDeliveryDayAndProductDeliveryDay(long plpcId, long deliveryDaysId)throws ServerArchipelException;
	/**
	 * The two existsDeliveryDay overloads take a long dayId with a plpc id, or a plpc id, a
	 * deliveryDaysId and an includeWeek flag.
	 */
	boolean existsDeliveryDay(long dayId, long plpcIdToMove)throws ServerArchipelException;
	boolean existsDeliveryDay(long plpcId, long deliveryDaysId, boolean includeWeek)throws ServerArchipelException;
	boolean existsOtherBillingDay(long deliverydYId, long customerDeliveryAddressId)throws ServerArchipelException;
	void updateCustomerDeliverySchemsForProcessInactivateCustDS(long oldDSId, long newDSId, long customerDeliveryAddressId)throws ServerArchipelException;
	int getNextDeliveryDay(long customerDeliveryAddressId, long deliveryScheme, int imstead, int deliveryScheme2, long dayOfWeek)throws ServerArchipelException;
	public ArrayList loadAllInfo(long customerDeliveryAddressId, boolean b) throws ServerArchipelException;

	/**
	 * Takes five arguments, including an int deliveryFrequency and a getSpecifiedRoutesOnly flag,
	 * and returns a raw ArrayList.
	 */
	ArrayList loadRoutes(long plpcId, long deliverySchemeId, long arNumber, int deliveryFrequency, boolean getSpecifiedRoutesOnly) throws ServerArchipelException;

	ArrayList getRouteStopsForDeliverySchemeAndDay(long customerId, long arNumber, long deliverySchemeId) throws ServerArchipelException;

	/**
	 * Keys on a route and a java.sql.Date cut-off rather than on a customer.
	 */
	boolean existsDeliveryDayForMovedInRoute(long routeId, Date cutOffDate, boolean isForMovedInRoute) throws ServerArchipelException;
	ArrayList getDeliverySchemeForCustomerAndRoute(long customerId, long routeId) throws ServerArchipelException;

	boolean existsDeliveryDayOfTypeOfMerchandise(long customerId, int type) throws ServerArchipelException;
	CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long crAddressId, long dayOfWeek, long deliveryScheme)throws ServerArchipelException;

	ArrayList<Day> loadAllDeliveryDays(long customerDeliveryAddressId) throws ServerArchipelException;

	/**
	 * Takes the day as an int; getAllBillingDaysForCustomer returns those days as a List of
	 * Integer.
	 */
	boolean isBillingDayForCustomer(long custDeliveryAddressId, int day) throws ServerArchipelException;

	List<Integer> getAllBillingDaysForCustomer(long customerId) throws ServerArchipelException;

	long getCustomerDeliverySchemeIDForFrequency(long plpcId,long deliveryFrequency) throws ServerArchipelException;

	/**
	 * Combines a delivery address id, a flag, a java.sql.Date cut-off and a plantId, and returns
	 * typed DeliveryScheme objects.
	 */
	ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerDeliveryAddressId, boolean allCustDeliverySchemes, Date cutOffDate, long plantId) throws ServerArchipelException;

	List<Day> getCustomerGarmentDeliveryDaysForSimulateInscan(long crAddressId) throws ServerArchipelException;

	/**
	 * Returns a List of Long scheme ids for one plpcId.
	 */
	List<Long> findFirstTwoMostFrequentCustomerDeliverySchemesIDs(long plpcId) throws ServerArchipelException;
	/**
	 * This overload adds a String deliverySchemeChange to the same plpcId and int merchandiseType
	 * arguments; both return an int count.
	 */
	int getNumberOfDeliveryDaysOfType(long plpcId, int merchandiseType, String deliverySchemeChange) throws ServerArchipelException;
	int getNumberOfDeliveryDaysOfType(long plpcId, int merchandiseType) throws ServerArchipelException;
}
