/*
 * Persistence contract for CustomerActivities that extends IPersistenceDelegate with queries and
 * updates linking activities, products, plpc ids, plants and several kinds of business unit, such
 * as processing, invoicing, internal and rent. Results come back as long ids, BusinessUnit or
 * PlantDepartment objects, booleans, java.sql.Date cut-off dates or lists, and many of these lists
 * are raw ArrayList whose element types callers must know. Most signatures carrying a cut-off date
 * use java.sql.Date, but updateInvoiceBU and one isDefinedCustomerActivity overload take it as a
 * long. Every method declares ServerArchipelException except
 * createCustomerActivitiesForDestinationPLPC, which declares SQLException.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDCustomerActivities extends IPersistenceDelegate<CustomerActivities> {
    void removeCustomerActivities(long crProductId, long productId, long activityId) throws ServerArchipelException;

    /**
     * One overload keys on a crProductId alone and the other on a plpcId plus a plantId; both
     * return a raw ArrayList.
     */
    ArrayList getAllCustomerActivities(long crProductId) throws ServerArchipelException;
    ArrayList getAllCustomerActivities(long plpcId, long plantId) throws ServerArchipelException;

    /**
     * The ids list is named plpcAndCombinedIds, and unlike the raw lists around it the result is
     * typed as Activity.
     */
    ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> plpcAndCombinedIds, long plantId) throws ServerArchipelException;
    long getProcessBUForProduct(long plpcId, long plantId) throws ServerArchipelException;
    long getProcessBUForPWBProduct(long productId) throws ServerArchipelException;
    /**
     * Five overloads extend the same query. active is a Boolean wrapper, so a caller may pass
     * null, which the primitive flags elsewhere cannot take. Later forms add a customer group id,
     * an activity and product id pair, and then an isWeb flag. The five-argument form names its
     * second parameter internalBUId, while the others call it invoicingBUId.
     */
    ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId) throws  ServerArchipelException;
    ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active) throws  ServerArchipelException;
    ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long customerGroupId) throws  ServerArchipelException;
    ArrayList getAllActivitiesInvoicedByBU(long plantId, long internalBUId, Boolean active, long activityId, long productId) throws  ServerArchipelException;
    ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long activityId, long productId, boolean isWeb) throws  ServerArchipelException;
    CustomerActivities getFirstCustomerActivities(long plpcId) throws ServerArchipelException;

	ArrayList<Activity> getAllActiveActivitiesPerCustomer(long plantId, long plpcId) throws ServerArchipelException;
	ArrayList getActivitiesNotProcessedByNewBU(long customerId, long newProcessBUId, long plantId) throws ServerArchipelException;
	ArrayList getActivitiesNotInvoicedYet(long oldInvoiceBUId, long newInvoiceBUId) throws ServerArchipelException;
    /**
     * The three bulk BU updates return different things: updateInvoiceBU returns nothing,
     * updateProcessBU returns a raw ArrayList and updateInternalProcessBU returns a boolean.
     */
    void updateInvoiceBU(long oldInvoiceBUId, long newInvoiceBUId, long cutOffDate) throws ServerArchipelException;
    ArrayList updateProcessBU(long oldProcessBUId, long newProcessBUId, long customerFilter) throws ServerArchipelException;
	boolean updateInternalProcessBU(long oldInternalBU, long newProcessBUId, boolean isWeb) throws ServerArchipelException;
	long getInvoiceBUForProduct(long plpcId, long plantId) throws ServerArchipelException;
	ArrayList getAllInvoiceBUForCustomer(long plantId) throws ServerArchipelException;//business unit on the plant id side
	long getInvoiceBUForWeighingCategory(long plpcId, long purposeId) throws ServerArchipelException;
	long getInternalBUForWeighingCategory(long plpcId, long purposeId, long plantId) throws ServerArchipelException;
	long getInvoiceBUForActivity(long lpcId, long activityId) throws ServerArchipelException;
	long getInvoiceBUForCustomer(long plantId) throws ServerArchipelException;
    long getProcessBUForPLPC(long plpcId) throws ServerArchipelException;
    Date getLastCutOffDate(long crProductId, boolean includeInactiveCust) throws ServerArchipelException;
	Date getMaxCutOffDate(long plantId) throws ServerArchipelException;
	long getInvoiceBUForCustProduct(long productId, long crAddressId, long plantId) throws ServerArchipelException;
	void updateInvoiceFrequencyForCustomer(long custAddressId, long iInvoiceFrequencyId) throws ServerArchipelException;
	/**
	 * Takes an activity, a plant, a hanging activity and product pair, another invoicing BU id and
	 * a java.sql.Date cut-off, and answers with a boolean.
	 */
	boolean isActivitiyPerCustomerCombinable(long activityId, long plantId, long hangingActivityId, long hangingProductId, long otherInvoBUId, Date cutOffDate) throws ServerArchipelException;
    /**
     * This is the only method in the interface that takes a caller-supplied java.sql.Connection.
     */
    InvoiceFrequency getDefaultInvoiceFrequency(Connection con, long customerAddressId) throws ServerArchipelException;
	boolean addNotDefinedCustActiv(long crCustomerId, long productId, long activityId) throws ServerArchipelException;
	/**
	 * The two overloads both take five id-like values but in a different order: this one is
	 * activityId, plantId, productId, customerId and isWeb, while the next is productId,
	 * customerId, activityId, a long cutOffDate and invoicingBU. Because most of these parameters
	 * are long, a misordered call still compiles.
	 */
	boolean isDefinedCustomerActivity(long activityId, long plantId, long productId, long customerId, boolean isWeb) throws ServerArchipelException;
	boolean isDefinedCustomerActivity(long productId, long customerId, long activityId, long cutOffDate, long invoicingBU) throws ServerArchipelException;
	boolean isDefinedCustomerActivityPerPlant(long customerId, long productId, long activityId, long plantId) throws ServerArchipelException;
    boolean isInvoicedIntoOneInvBU(long plantId, long customerId, long activityId, long invoiceBUId) throws ServerArchipelException;
    /**
     * Takes a raw ArrayList of activities together with a print-service-label cut-off date and the
     * plpcId it applies to.
     */
    void updateCustomerActivities(ArrayList customerActivities, Date printServiceLabelCutOffDate, long plpcId) throws ServerArchipelException;
	long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long plantId) throws ServerArchipelException;
    ArrayList getProcessBUCodeForProduct(long plpcId, long plantId) throws ServerArchipelException;
    long getProcessBUForWeighingCategory(long plpcId, long plantId) throws ServerArchipelException;
	boolean isInvoicedByDifferentBU(long invoicingBUId, long plpcId) throws ServerArchipelException;
	CustomerActivities getCustomerActivityIncludeNotRelated(long customerActivitiesId) throws ServerArchipelException;
	ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException;
	ArrayList getAllCustomerActivitiesExtraInfo(long plpcId, long plantId, boolean includeInactive) throws ServerArchipelException;
    boolean sameCutOffDate(long plpcId) throws ServerArchipelException;
	/**
	 * Overloaded; the shorter form omits the processing business unit id.
	 */
	BusinessUnit getInternalBUForProduct(long customerId, long productId, long processBUId) throws ServerArchipelException;
    /**
     * Uses the same three ids as the three-argument getInternalBUForProduct but returns a typed
     * list of BusinessUnit instead of one.
     */
    ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerId, long productId, long processBUId) throws ServerArchipelException;
    ArrayList getCutOffDateAndInvoicingBU(long productId) throws ServerArchipelException;
	List<BusinessUnit> getAllBUForGeneralPoolItem(long plantId, long crProductId, long customerId) throws ServerArchipelException;
    /**
     * packingNoteIds is a raw List, so the compiler does not check its element type.
     */
    Date getMinCutOffDateForPackingNote(List packingNoteIds, long crProductId) throws ServerArchipelException;
	ArrayList getAllInternalRelatedBU(long plpcId, long plantId) throws ServerArchipelException;
    BusinessUnit getInternalBUForProduct(long customerId, long productId) throws ServerArchipelException;
    ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date cutOffDate, long plpcId) throws ServerArchipelException;
    BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantId, long crProductId) throws ServerArchipelException;
	PlantDepartment getCustProductPlantDepartForInternal(long plpcId, long plantDepartmentId) throws ServerArchipelException;
	boolean hasCustomerActivitiesProcessedAndInternal(long plantDepartmentId, long plpcId, long activityId) throws ServerArchipelException;
	long getPlantIDForProcessingBUForPLPC(long productId) throws ServerArchipelException;
	long getPlantIDForProcessingBUForCustomer(long plantId) throws ServerArchipelException;
	boolean doesAllBUinUsedHaveNewActivity(long processingBUId, long invoicingBUId, long internalBUId) throws ServerArchipelException;
	void updateRentBusinessUnit(long crRentCustomerId, long activityId, long newActivityId, long plantId) throws ServerArchipelException;
	long getCustActivityBURentForCustomerAndProduct(long crRentCustomerId, long productId) throws ServerArchipelException;
	BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException;
	Date getCutOffDateForProduct(long activityId, long plpcId) throws ServerArchipelException;
	ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> plpcAndCombinedIds, long productId, long crAddressId) throws ServerArchipelException;
	ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException;
	/**
	 * Declares java.sql.SQLException instead of ServerArchipelException, so callers must handle
	 * the JDBC exception directly.
	 */
	void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer pplpc, long productListPerCustomerId) throws SQLException;
	boolean areThereCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException;
	ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException;
	void updateCutOffDateForCustomerActivities(Date cutOffDate, long plpcId) throws ServerArchipelException;
	/**
	 * Takes no arguments and returns a long rather than a java.sql.Date.
	 */
	long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException;
	CustomerActivities getCustomerActivityForWeighingCategory(long plpcId, long weighingCategoryId) throws ServerArchipelException;
	boolean existsCAIncludeNotActivityRelCharges(long customerId)  throws ServerArchipelException;
	void setIncludeNotActivityRelCharges(long customerId, long businessUnitId) throws ServerArchipelException;
	boolean existsInvalidActivityForTransfer(long customerId, long activityId) throws ServerArchipelException;
	List<BusinessUnit> getAllProcessingBUForCustomer(long plantId) throws ServerArchipelException;
	List<CustomerActivities>  getCustomerActivitiesForUniqueCurtain(String curtainUniqueCode) throws ServerArchipelException;
	List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalCalculationId, long currentPlantId) throws ServerArchipelException;
	/**
	 * All six parameters are long and carry numbered names in a mixed order (productId,
	 * productId3, activityId, productId2, activityId2, productId4), so a swapped argument is not
	 * caught at compile time.
	 */
	boolean isCombinationAllowedForSameActivity(long productId, long productId3, long activityId, long productId2, long activityId2, long productId4) throws ServerArchipelException;
	/**
	 * Like the call above, this takes three long ids with numbered names, where a swapped argument
	 * still compiles.
	 */
	boolean isMultipleInternalBUAllowed(long processingBUId, long processingBUId3, long internalBUId) throws ServerArchipelException;
	List<CustomerActivities> getAllCustomerActivitiesProcessedByPlantId(long plantId, long customerId) throws ServerArchipelException;
	/**
	 * Returns a single BusinessUnit for a plant, selected with the isInternalBU flag, while
	 * getAllProcessingBUForCustomer returns a list for the same plantId.
	 */
	BusinessUnit getProcessingBUForCustomer(long plantId, boolean isInternalBU) throws ServerArchipelException;

}
