package obvatia.dal.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Persistence contract for InternetOrder and its lines. It covers reads, generation, confirmation
 * and clean-up. Every method can fail with ServerArchipelException.
 */
public interface IPDInternetOrder extends IPersistenceDelegate<InternetOrder>{

	/**
	 * The overload that also filters on a distribution point.
	 */
	public ArrayList<InternetOrder> getCollection (Date deliverydate, long customerId, long customerDepartmentId, long distrpointId) throws ServerArchipelException;

	/**
	 * Same as the overload with distrpointId, but without the distribution point filter.
	 */
	public ArrayList<InternetOrder> getCollection (Date deliverydate, long customerId, long customerDepartmentId) throws ServerArchipelException;

	/**
	 * The method retrieves all properties for the given parameters
	 * @param deliverydate
	 * @param customerId
	 * @param customerDepartmentId
	 * @param productId
	 * @param filterProductInternetOrder
	 * @param orderLinesWithQuantity
	 * @param fromScreen
	 * @param priceToScan
	 * @param fillObjectId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> getDetailCollection (Date deliverydate,
											long customerId,
											long customerDepartmentId,
											long productId,
											boolean filterProductInternetOrder,
											boolean orderLinesWithQuantity,
											boolean fromScreen,
                                            long priceToScan,
                                            boolean fillObjectId) throws ServerArchipelException;
	
	/**
	 * The method retrieves a collection of property internetorder, 
	 * casecontainer in the dates between the given period.
	 * @param fromDate
	 * @param untillDate
	 * @param pcustomerId
	 * @param pdistributionPointId
	 * @param pproductId
	 * @param filterProductInternetOrder if passed = true, internetorder.jsp is invoked by internetorderprocessing otherwise, is invoked by deliverycausenotewizard
	 * @param orderLinesWithQuantity if true will filter only lines with quantity != null AND quantity != 0, else will do nothing with the quantities
	 * @param fromScreen
	 * @param priceToScan
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> getDetailCollection(	Date fromDate,
											Date untillDate,
											long pcustomerId,
											long pdistributionPointId,
											long pproductId,
											boolean filterProductInternetOrder,
											boolean orderLinesWithQuantity,
											boolean fromScreen,
                                            long priceToScan) throws ServerArchipelException;
    /**
     * Takes the same parameters, in the same order, as the date-range getDetailCollection with
     * priceToScan, but is a separate entry point for reporting.
     */
    public ArrayList<InternetOrder> getDetailCollectionForReport (Date fromDate,
                                                                 Date untillDate,
                                                                 long pcustomerId,
                                                                 long pdistributionPointId,
                                                                 long pproductId,
                                                                 boolean filterProductInternetOrder,
                                                                 boolean orderLinesWithQuantity,
                                                                 boolean fromScreen,
                                                                 long priceToScan) throws ServerArchipelException;
	/**
	 * Retrieves a collection of property internetorder, object pointcustomer
	 *  for the given parameters.
	 * @param deliveryDate
	 * @param pcustomer - the customer id.
	 * @param pdistributionpointId
	 * @return {@link InternetOrder}
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> getCollectionForSCS(Date deliveryDate, long pcustomer, long pdistributionpointId)  throws ServerArchipelException;
	/**
	 * This method is only used in simple and clear user fase.
	 * @param pcustomerId
	 * @param pdistNotProcessedId
	 * @param onlyUnsent - gets orders which are not sent yet to soilcirmod.
	 * Used to obtain the orders for only one customer.
	 * @return
     *
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> getNotProcessedForCustomer(long pcustomerId, long pdistNotProcessedId, boolean onlyUnsent) throws ServerArchipelException;
    /**
     * An overload with a different meaning for its arguments. filterparameter is read together
     * with ispoint, and there is an extra date. Do not confuse it with the onlyUnsent variant.
     */
    public ArrayList<InternetOrder> getNotProcessedForCustomer(long customerId, long filterparameter, boolean ispoint, Date date) throws ServerArchipelException;
	/**
	 * This method deletes all historic internetorders and linked data 
	 * for a given distribution point and all
	 * delivery variations for all customers departments for the given 
	 * distribution point.
	 * @throws ServerArchipelException 
	 */
	public void deleteObsoleteData(long customersDeleteGlobalArchivationSetting) throws ServerArchipelException;

	/**
	 * Returns the unprocessed orders of one distribution point, with no customer filter.
	 */
	public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long pdistributionpointId) throws ServerArchipelException;
	/**
	 * This method creates the given internetorder line for the given order.
	 * @param orderId 
	 * @param orderLine
	 * @throws ServerArchipelException
	 */
	public void createLine(long orderId, InternetOrderLine orderLine) throws ServerArchipelException;
	/**
	 *
	 * @param pdistributionpointId
	 * @throws ServerArchipelException
	 */
	public void deleteNotProcessedForDistrPoint(long pdistributionpointId, long pcustomerId, long pdepartmentId, long Date) throws ServerArchipelException;
	/**
	 * This method creates unexisted orderline for given file order id and only if the orderline have quantity > 0.
	 * @param orderId - the {@link InternetOrder} id.
	 * @param line - the {@link InternetOrderLine} to be stored.
	 * @param approveProcessed
	 * @return the next internetorderlineid for the given financial year
	 * @throws ServerArchipelException 
	 */
	public long createOrStoreLine(long orderId, InternetOrderLine line, boolean approveProcessed) throws ServerArchipelException;
	/**
	 *  this method build the order's reference details
	 *  for the given path order..
	 * @param order an {@link InternetOrder} object..
	 * @throws ServerArchipelException 
	 */
    public void loadInternetOrderLineReferenceDetails(InternetOrder order) throws ServerArchipelException;
	/**
	 * Zet de nog niet verwerkte internetorderlines om naar een andere afwerkingswijze
	 * @param customerId
	 * @param packingNoteId
	 * @param distributionPointId
	 * @param productIdOld
	 * @param productId
	 * @param departmentId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList changeFinishingMethod (long customerId, long packingNoteId, long distributionPointId, long productIdOld, long productId, long departmentId) throws ServerArchipelException;
	/**
	 * This method is only used in the advanced and professional user fase..
	 *  The aproach tended to superseede the getapproxactualamount 
	 *  with producing standard amount for the given order line and must have negative value to work
	 * if change_order < 0 then standard amount value will be calculated,
	 * if change_order = 0 then change_order will be set to cAppValidateOrderWithPL = 0
	 * The method will return 0 if standardamount for distribution point equals ZERO
	 * @param customerId - the customer id
	 * @param distributionPointId - the distribution point id
	 * @param productId - the product id
	 * @param deliveryDate - the date for which the order is
	 * @param locationId - the location of the department
	 * @param currentTaskStatus the current user location (additem, addweborder, ...)
	 * @param onOrder - if true then in TableRowPODepartment can not be change the quantity and is only for displaying,
	 * 				  we have false when the upd_action on the order line comes fom order
	 * @return
	 * @throws ServerArchipelException
	 */
		public int getNormStockAmountForLine(long customerId, long distributionPointId, long productId, long customerDepartmentID,
															  int quantity, Date deliveryDate, int currentTaskStatus, int locationId, boolean onOrder) throws ServerArchipelException;
		/**
         * This is a refactoring of the method getNormStockAmountForLine modified to use the DTO for the product list per distpoint
	 * This method is only used in the advanced and professional user fase..
	 *  The aproach tended to superseede the getapproxactualamount 
	 *  with producing standard amount for the given order line and must have negative value to work
	 * if change_order < 0 then standard amount value will be calculated,
	 * if change_order = 0 then change_order will be set to cAppValidateOrderWithPL = 0
	 * The method will return 0 if standardamount for distribution point equals ZERO
	 * @param customerId - the customer id
	 * @param distributionPointId - the distribution point id
	 * @param deliveryDate - the date for which the order is
	 * @param productListPerDistributionPoint - a DTO with product list per distribution point result
	 * @param onOrder - if true then in TableRowPODepartment can not be change the quantity and is only for displaying,
	 * 				  we have false when the upd_action on the order line comes fom order
	 * @return
	 * @throws ServerArchipelException
	 */
    public int getNormStockAmountForLine(long customerId, long distributionPointId, long productId, long customerDepartmentID, int quantity,
    		Date deliveryDate, int currentTaskStatus, int locationId, boolean onOrder,ProductListPerDistributionPoint productListPerDistributionPoint) throws ServerArchipelException;

	/**
	 * This method is used only in the simple and clear user fase
	 *  
	 * This method is used for obtaining the 'gemiddeldebezetting' for the given order line.
	 * if the order is made on order or web order then the flag orderOnOrder or orderOnWeborderOrder will be set to false
	 * @param customerId - the customer id
	 * @param deliveryDate - the date for which the order is
	 * @param distributionPointId - the distribution point id
	 * @param productId - the product id
     * @param deparmentId - the department id (customerDepartmentId)
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getStandardAmountQuantityForLine(long customerId, Date deliveryDate, long distributionPointId, long productId,
																	long deparmentId) throws ServerArchipelException;
	/**
	 * This method is used only in the simple and clear user fase
	 * Gets standard amount for given internet order line grouped by order schedule!
	 * 
	 * @param distributionPoint - {@link DistributionPoint}
	 * @param deliveryDate - the date for which the order is
	 * @param plpdp - one of the productlistperdistributionpoint for one order line.
	 * @param takeAmountPerDay - when set true then the standardqty
	 * 		depends on the deliverydate otherwise safecount is returned
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getStandardAmountQuantityForLine(DistributionPoint distributionPoint, Date deliveryDate,
							ProductListPerDistributionPoint plpdp, boolean takeAmountPerDay) throws ServerArchipelException;
	
	/**
	 * This method is used to get all departments for the current customer and for the chosen date ...
	 * @param customerId - current customer id
	 * @param customerDepartmentId 
	 * @param deliveryDate - current chosen date ...
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long customerDepartmentId, Date deliveryDate) throws ServerArchipelException;
	/**
	 * This method is used, as an internal one, for internetordertransaction process.
	 * @param deliverydate the date from the file/order
	 * @param untillDate
	 * @param customerId - customer id.
	 * @param distributionpointId - distribution point id.
	 * @param customerDepartmentId - for the view the deparment id will be always set to -1
	 * @param selectRelatedDVFromGuestBook
	 * @param filterProductInternetOrder - describing if we need to filter the plpc by internetorder setting
	 * @param orderLinesWithQuantity - describing if we need to filter the internet order lines by quantity
	 * @param productId - this is used for ordering by class product when is set 0,
	 *     otherwise is used for getting orders for the given productId for e.g. confirming process internetorder ws
	 * @param createIfNotExists
     * @return ArrayList
	 * @throws ServerArchipelException 
	 */
	public ArrayList getDetailCollection (Date deliverydate, 
											Date untillDate,
											long customerId, 
											long distributionpointId,
											long customerDepartmentId,
											boolean selectRelatedDVFromGuestBook, 
											boolean filterProductInternetOrder,
											boolean orderLinesWithQuantity,
											long productId,
											boolean createIfNotExists) throws ServerArchipelException;

	/**
	 * params is a raw ArrayList, so its element types are not checked at compile time. The status
	 * and user are passed as long values.
	 */
	public ArrayList getInternetOrders(long customerId,	ArrayList params, long currentTaskStatus, long user_id, long Status, long productId) throws ServerArchipelException;

	/**
	 * Deletes from the {@link InternetOrder}, the not processed one for the given filter criteria.
	 * @param customerId
	 * @param customerDepartmentId
	 * @param bulk - when true then it is for all departments otherwise just for omed dep.
	 * @param deliveryDate - the delivery date from the file/order.
	 * @throws ServerArchipelException
	 */
	public void deleteNotProcessedForCustomer(long customerId, long customerDepartmentId, long bulk, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Delete internetorders for given criteria failing locking engine
	 * @param customerId
	 * @param deliveryDate
	 * @param locationForScs
	 * @param locationForSCA
	 * @param theOnlyOneFromDep - condition when tryLockOnEveryDepartmentForCustomer to be handled!
	 * @param currentTaskStatus - the location from which it has been called
	 * @param locale
	 * @return
 	 * @throws ServerArchipelException
	 */	
	public String deleteNotConfirmedForCustomer(long customerId, Date deliveryDate, boolean locationForScs,  boolean locationForSCA, long theOnlyOneFromDep, long currentTaskStatus, Locale locale) throws ServerArchipelException;
	
	/**
	 * Retrieves the internet order of the distribution point for the given parameters.
	 * @param deliveryDate
	 * @param customerId
	 * @param distributioPointId
	 * @param departmentId (not used)
	 * @param customerKey
	 * @param quantity
	 * @param insertNew
	 * @param productId
	 * @return
 	 * @throws ServerArchipelException
	 */
	public InternetOrder getInternetOrderForDistributionPoint(Date deliveryDate, long customerId, long distributioPointId, 
														long departmentId, String customerKey, int quantity, boolean insertNew, long productId) throws ServerArchipelException;

	/**
	 * Creates web orders for a customer, distribution point and delivery date. departmentCriteria
	 * limits which departments are included.
	 */
	public void createInternetOrdersForWeb(long customer_id, long distributionPoint_id, Date deliveryDate, long customerDepartmentCriteria) throws ServerArchipelException;

	/**
	 * This method is used only where distribution point has all the departments stacked together.
	 * @param customerId
	 * @param distributionPointId
	 * @param departmentCriteria
	 * @param deliveryDate
	 * @throws ServerArchipelException
	 */
	public void clearCountsForDepartment(long customerId, long distributionPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Undoes confirmation for everything that matches customer, point, department and date.
	 * Compare revokeConfirmationPerInternetOrders, which works on explicit ids.
	 */
	public void revokeConfirmation(long customerId, long distrPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Revokes confirmation only for the listed order ids.
	 */
	public void revokeConfirmationPerInternetOrders(List<Long> selectedOrdersIds) throws ServerArchipelException;

	/**
	 * Writes back the given InternetOrder as a web-order update.
	 */
	public void updateInternetOrdersForWeb(InternetOrder io) throws ServerArchipelException;

	/**
	 * The department id is an int here, while most other methods take a long.
	 */
	public ArrayList<InternetOrder> getConfirmedOrders(long customerId, int department_id) throws ServerArchipelException;
	/**
	 *
	 * @param selectedDate
	 * @param customerId
	 * @param distributionPointId
	 * @param selectedDepartment
	 * @param filterProductInternetOrder
	 * @param orderLinesQty
	 * @param fromScreen
	 * @param priceToScan
	 * @param createIfNotExists
	 * @param dvid
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> getDetailCollection(Date selectedDate,
                                          long customerId,
                                          long distributionPointId,
                                          long selectedDepartment,
                                          boolean filterProductInternetOrder,
                                          boolean orderLinesQty,
                                          boolean fromScreen,
                                          long priceToScan,
                                          boolean createIfNotExists,
                                          long dvid) throws ServerArchipelException;
	/**
	 * This method is used when ordering in route history dates ...
	 * This method doesn't give all products from product list per department which has the quantity to be different from zero.
	 * Modified to work in (@dateCriteria == true)==days, false==weeks interval
	 * @param fromDate
	 * @param untillDate
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param filterAmountPerDay - when true then the selectio is for days in other case in weeks
	 * @param orderLinesWithQuantity
	 * @param fromScreen
	 * @param departmentId
	 * @param fillObjectId
	 * @param stockCountPriceToScan
	 * @return
	 * @throws ServerArchipelException
	 */
    public ArrayList<InternetOrder> getDetailCollection(Date fromDate,
											 Date untillDate,
											 long customerId,
											 long distributionPointId,
											 long productId,
											 boolean filterAmountPerDay, 
											 boolean orderLinesWithQuantity,
											 boolean fromScreen,
                                             long departmentId,
                                             boolean fillObjectId,
                                             long stockCountPriceToScan) throws ServerArchipelException;
    /**
     * Report variant with the same parameters as the day/week getDetailCollection, minus
     * fillObjectId.
     */
    public ArrayList<InternetOrder> getDetailCollectionForReport(Date fromDate,
                                             Date untillDate,
                                             long customerId,
                                             long distributionPointId,
                                             long productId,
                                             boolean filterAmountPerDay,
                                             boolean orderLinesWithQuantity,
                                             boolean fromScreen,
                                             long departmentId,
                                             long stockCountPriceToScan) throws ServerArchipelException;
     /*
	* The method executed when the mobil 
	* process is activated to identify the 
	* new orders which were not created in the mobil system.
	*/
	public void getProcessedOrdersForCustomer(long customerId,	LALogFile logFile) throws ServerArchipelException;
	/**
	 *
	 * @param customer_id customer  id
	 * @param deliveryDate the delivery date
     * @param distributionpoint_id distribution point id
	 * @param product_id
	 * @param customerDepartment_id
	 * @return
	 * @throws ServerArchipelException
	 */
	public int returnStdAmount(long customer_id, Date deliveryDate, long distributionpoint_id, long product_id,  int customerDepartment_id) throws ServerArchipelException;
	/**
	 *
	 * @param liu liu
	 * @param mustBeSet the {@link DistributionPoint}
	 * @param deliveryDate
	 * @param locationForSCSVPVR
	 * @param locationForSCA
	 * @throws ServerArchipelException
	 */
	public void processImportStockCountTransaction(UniqueItem liu, DistributionPoint mustBeSet, Date deliveryDate, String locationForSCSVPVR, String locationForSCA) throws ServerArchipelException;
	/**
	 * Retrieves the {@link InternetOrder} for the given customer and distribution point.
	 */
	public InternetOrder getInternetOrder(long customer_id, long distrPointId) throws ServerArchipelException;
	/**
	 * Gets internetorderline for given parameters
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param department_id
	 * @return {@link InternetOrderLine}
	 * @throws ServerArchipelException
	 */
	public InternetOrderLine getInternetOrderLine(long customerId,long distributionPointId, long productId, long department_id) throws ServerArchipelException;

	/**
	 * Retrieves the customer names (if exists) which have departments with "distributionstatus" <> erroneous
	 * for logged off user.
	 * @param userId - the user id used login.
	 * @return {@link ArrayList}
	 * @throws ServerArchipelException
	 */
	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long userId) throws ServerArchipelException;

	  /**
	 * Generates the internet orders for the given dates.
	 * @param selectedDates - the dates for the internet orders
	 * @param customerId
	 * @param distrPointId
	 * @throws ServerArchipelException
	 */
	public void generateInternetOrders(ArrayList<Date> selectedDates, long customerId,
									long distrPointId, long onlyOnStockOrder, long userFedOnOrder, long allActiveOrdersAtOnce, 
									long onlyOnStockOrderDepartments, long useHeadquarterWarehouse, long createNonExistingOrders) throws ServerArchipelException;
	/**
	 * Calculate the future delivery products qty for direct deliveries which lays at the customer
	 * for current mounth until the of the next mounth
	 * @param customerId
	 * @throws ServerArchipelException
	 */
	public void emailFutureDeliveryQty(long customerId) throws ServerArchipelException;
	/**
	 * Resets the orderlines for given orderId (including the ip) for the case of unneeded errors 
	 * @param orderId
	 * @throws ServerArchipelException
	 */
	void resetStockCountOrder(long orderId) throws ServerArchipelException;
	/**
	 * Retrieves the first stockcount order time for the given customer location
	 * @param customerId
	 * @param distributionPointId
	 * @param departmentId
	 * @return {@link Time}
	 * @throws ServerArchipelException
	 */
	public Time getOrderingDeadlineTimeForInternetOrder(long customerId,
			long distributionPointId, long departmentId) throws ServerArchipelException;
	/**
	 * Changes the orders deadline with one that is later in day.<br>
	 * Useful in cases when the customer gets slower at placing his orders.
	 * @param orderIds - a collection of {@link InternetOrder} ids
	 * @param extendedDeadlineId - the new deadline for the orders
	 * @throws ServerArchipelException
	 */
	public void updateExtendedOrderDeadline(ArrayList orderIds, long extendedDeadlineId) throws ServerArchipelException;
	/**
	 * Change the department/plpc based on the flags from the DepartmentSkipStockCount object.
	 * @param orderIds - a list of {@link InternetOrder} ids to be updated
	 * @throws ServerArchipelException
	 */
	public void skipOrders(List<Long> orderIds) throws ServerArchipelException;
	/**
	 * Generates an internet order for customer location based on its wishes to 
	 * generate the internet orders only on the previous al order or only on quantities
	 * @param customerId
	 * @param distributionPointId
	 * @param departmentCriteria - the customer department id
	 * @param deliveryDate
	 * @return the orderId
	 * @throws ServerArchipelException
	 */
	public long generateInternetOrder(long customerId, long distributionPointId, long departmentCriteria, Date deliveryDate) throws ServerArchipelException;
}
