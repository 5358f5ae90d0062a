package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DTODistributionPointProduct;
import obvatia.bl.delivery.DTOLockNotProcessedDeliveryVariations;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Persistence contract for DeliveryVariations. It holds many query, sum and bulk-update
 * operations. All of them report failure through ServerArchipelException.
 */
public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations>{
	
	/**
	 * Works on one chunk of lock parameters per call. lockPlPc decides whether the PL/PC level is
	 * locked too. It returns the DeliveryVariations it covered as a typed list.
	 */
	public ArrayList<DeliveryVariations> lockNotProcessedDeliveryVariations(DTOLockNotProcessedDeliveryVariations saveParamsChunk, boolean lockPlPc)throws ServerArchipelException;
	
	/**
	 * Filtered through the generic SelectionCriteria object rather than explicit keys.
	 */
	public ArrayList<DeliveryVariations> getAllWithPackingNote(SelectionCriteria criteria)throws ServerArchipelException; 

	/**
	 * Selects by a single packing note id and returns a typed List, unlike most collection methods
	 * here.
	 */
	public List<DeliveryVariations> getAllWithBulkPackingNote(long pnId) throws ServerArchipelException;
	
	/**
	 * Redeclared from IPersistenceDelegate, keeping its contract. It resolves a DeliveryVariations
	 * to a long identifier.
	 */
	@Override
	public long getUnique(DeliveryVariations t)throws ServerArchipelException;
    /**
     * 
     * This method is used to get the difference between the steps of the order and delivered quantity
     * 
     * @param pVar -  PersistentObject used to distinguish the Guest book from the Packing note.
     * 
     * @return - the difference between the steps of the order
     * @throws ServerArchipelException
     */
    public int getExistenDeliveryVariationsTotalAmount(PersistentObject pVar) throws ServerArchipelException;
    /**
	 * The method will return true if in one of the internetordersimportstock tables already exists line with the given parameters.
	 * @param deliveryDate - the delivery date from the last datalogic stockcount file.
	 * @param internetOrderImportStockId - the id for the details table which have to be checked.
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean isStockCountFoundFoundForDepartment(long internetOrderImportStockId, Date deliveryDate) throws ServerArchipelException;
	/**
	 * This query takes many arguments, in a fixed order: five dates/ids blocks, then three int
	 * type/status ids, then thirteen boolean filter options. Adjacent booleans have the same type,
	 * so a swapped argument still compiles. Check the order at every call site.
	 */
	public ArrayList getCleanUpCollection(Date fromDate, Date untillDate, Date fromDeliveryDate, Date untillDeliveryDate,
			long customerId, long distrPointId, long productId, long departmentId, long routeId, long routestopId, int cleanTypeId, int service_status_id, int service_yearmonth_id,
			boolean departmentsEnabled, boolean filtersdatarangeonOption, boolean filtersroutesdatarangeonOption, boolean filtersssdajyearonOption, boolean fiterssdajkeepprojectsdeliverysystemOption,
			boolean filtersburyear,boolean fiterssburyeardeliverysystem,boolean filterspres_date, boolean filterspres_package, boolean filtersunpreped,
			boolean filterspresbaginvestigated, boolean filterspresinformcustimisover) throws ServerArchipelException;
	/**
	 * This method is used to update he not processed deliveryvariations for stockcount and stockcountactual
	 * @param deliveryVar = {@link DeliveryVariations}
	 * @throws ServerArchipelException
	 */
	public void updateNotProcessedStockCountDeliveryVariation(PersistentObject deliveryVar) throws ServerArchipelException;
	/**
	 * This method is used for completing product list per department from order screen.
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param departmentId
	 * @param deliveryDate
	 * @param quantity
	 * @param onSelectedDepartment - if true then get delivery variations only for specific department, otherwise get delivery variations for all departments
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, int quantity, boolean onSelectedDepartment) throws ServerArchipelException;
	/**
	 * Gets the quantity of deliveryvariations after the given delivery date.
	 * @param customerId - the customer id.
	 * @param distributionPointId - the distribution point id.
	 * @param productId - the product id.
	 * @param departmentId - the customer department id.
	 * @param deliveryDate - start date
	 * @return int
	 */
	public int getQuantityOutstandingDeliveryVariations(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, long fromDeliveryId) throws ServerArchipelException;
	/**
	 * Same as the seven-argument overload, plus an int selectionType that changes which records
	 * are counted.
	 */
	public int getQuantityOutstandingDeliveryVariations(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, long fromDeliveryId,int selectionType) throws ServerArchipelException;
	/**
	 * Returns true if there are no run records in the delivery variations table for the given customer.
	 * @param customerId
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean existsOutstandingDeliveryVariations(long customerId) throws ServerArchipelException;
	/**
	 * Zet de delivery variations die nog niet verwerkt werden om naar een andere afwerkingswijze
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
	 * Returnes the delivered amount for a given delivery variation id
	 * @param pVar
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getDeliveredQty(DeliveryVariations pVar) throws ServerArchipelException;
	/**
	 * In the method the number of delivered is given.
	 * @param deliveryVariation
	 * @return the quantity from the delivery
	 * @throws ServerArchipelException
	 */
	public int getNumberOfDeliveries(DeliveryVariations deliveryVariation) throws ServerArchipelException;
	/**
	 * @param deliveryUnprocessedVariations
	 * @throws ServerArchipelException
	 */
	public void updateSoilCounts(List<DeliveryVariations> deliveryUnprocessedVariations) throws ServerArchipelException;
	/**
	 * Update the the unprocessed delivery variations according to the new internetorderline..
	 * @param customerId
	 * @param distributionPointId		- distributionpoint id.
	 * @param productId					- product id.
	 * @param customerDepartmentId 		- department id.
	 * @throws ServerArchipelException
	 */
	public void updateForImportOrdersTVNO(long customerId, long distributionPointId, long productId, long customerDepartmentId) throws ServerArchipelException;
	/**
	 * The method returns the delivery variations for parameters
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param customerDepartmentId
	 * @param deliveryId
	 * @param fromPackingNote
	 * @param deliveryDate
	 * @param isShortageAndRejected
	 * @param routeId
	 * @param selectionType
	 * @param include
	 * @param fromDate
	 * @param toDate
	 * @param packingNoteLineId
	 * @param packingNoteId
	 * @param stopId
	 * @return DeliveryVariations (null if no deliveryvariations found for selection)
	 * @throws ServerArchipelException
	 */
	public DeliveryVariations getDeliveryVariationsByUniqueIndex(long customerId, long distributionPointId, long productId, 
			long customerDepartmentId, long deliveryId, boolean fromPackingNote, Date deliveryDate, int isShortageAndRejected,
			long routeId, boolean selectionType, int include, String fromDate, long toDate, long packingNoteLineId, long packingNoteId, long stopId)  throws ServerArchipelException;
	/**
	 * the method returns the dv's for the webservice
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param customerDepartmentId
	 * @param fromDate
	 * @param toDate
	 * @return {@link DeliveryVariations}
	 * @throws ServerArchipelException
	 */
	public DeliveryVariations getDeliveryVariationsForWS(long customerId, long distributionPointId, long productId, 
			long customerDepartmentId, Date fromDate, String toDate)  throws ServerArchipelException;
	/**
	 * This method is related to the guest_book details!
	 * 
	 * @param dvs
	 * @param withKeys
	 * @param fetchLines
	 * @param isDV
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollection(SelectionCriteria dvs, boolean withKeys,boolean fetchLines,boolean isDV)  throws ServerArchipelException;
	/**
	 * This method is used to get the amount which have to be showed additional to the amount which is being displayed on the delivery note.
	 * @param customerId
	 * @param deliveryDate - use the latest assortmentlist ...
	 * @param distrPointId
	 * @param productId
	 * @param departmentId
	 * @return
 	 * @throws ServerArchipelException
	 */
    public int getAmountForAddToDelNote(long customerId, Date deliveryDate, long distrPointId, long productId, long departmentId) throws ServerArchipelException;
    /**
     * This method is used to get the sum from all delivery variations per product.
     * @param deliveryDate
     * @param customerId
     * @param distributionPointId
     * @param productId
     * @param departmentId
     * @return
     * @throws ServerArchipelException
     */
    public int getAllDeliveryVariationsProductSum(Date deliveryDate, long customerId,long distributionPointId,long productId,long departmentId) throws ServerArchipelException;
    /**
     * This method is used to get all the additional delivery variations which were made within one day ...
     * @param fromDate			- the delivery date from delivery variations
     * @param customerId		- customers id
     * @param distrPointId		- distribution points id
     * @param readOptional
     * @param productId			- all delivery variations for specific product, if 0 then for all products
     * @param departmentId		- all delivery variations for specific department, if 0 then for all departments, if -1 for for defauld department
     * @param stopId
     * @param routeId
     * @param fillEmbeddedObjectsFlag
     * @return
     * @throws ServerArchipelException
     */
	public List<DeliveryScan> getAllDeliveryVariationScansForOutscanSort(Date fromDate, long customerId, long distrPointId, boolean readOptional, long productId, long departmentId, long stopId, long routeId, boolean fillEmbeddedObjectsFlag) throws ServerArchipelException;
	/**
	 * @param customerId
	 * @param fromDate
	 * @param deliveryDate
	 * @param distributionPointId
	 * @param productId
	 * @param routeSort
	 * @param departmentId
	 * @param routeId
	 * @param packed
	 * @param sortCustNr
	 * @param toDate
	 * @param deliveryVariationType
	 * @param includeFTP
	 * @param includePresentations
	 * @param cleaningType
	 * @return {@link List}
	 * @throws ServerArchipelException
	 */
    public List<DeliveryVariations> getDeliveryVariationsAmount(long customerId, Date fromDate,
            boolean deliveryDate, long distributionPointId,
            long productId, boolean routeSort,
            long departmentId, long routeId, boolean packed,
            boolean sortCustNr, long toDate,
            long deliveryVariationType, long includeFTP,
            long includePresentations, long cleaningType) throws ServerArchipelException;
	/**
	 * 
	 * This method was made for calculating all the delivery variations quantity for unrelated loan packing note lines.
	 * With ref to product list per customer they are determined as delivery variations.
	 * 
	 * @param deliveryDate
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param departmentId
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getDeliveryAmountFromUnrelatedLoan(Date deliveryDate, long customerId, long distributionPointId, long productId, long departmentId) throws ServerArchipelException;
	/**
	 * This method is used to get the deliveryVariation's id ...
	 * This is done with calling the method getUnique (dv) and if the dv is null ...
	 * 
	 * @param deliveryVar
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getDeliveryVariationID(PersistentObject deliveryVar) throws ServerArchipelException;
	/**
	 * Same as getDeliveryVariationID(PersistentObject), with one more long key, DYWId.
	 */
	public long getDeliveryVariationID(PersistentObject deliveryVar,long DYWId) throws ServerArchipelException;
	/**
	 * @see getAllDeliveryVariationsProductSum
	 * but with asortiment filter.
	 * @param DeliveryVariationTypeId
	 * @param Customerid
	 * @param Departmentid
	 * @param Productid
	 * @param PositieId
	 * @param FinishingMethodId
	 * @param PackingNoteLineId
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getAllDeliveryVariationsPLPCSum(int DeliveryVariationTypeId,long Customerid,long Departmentid,long Productid,long PositieId,long FinishingMethodId, long PackingNoteLineId) throws ServerArchipelException;
	/**
	 * The method returns the sum of quantities for all shortage and rejected delivery variations
	 * related with the given product list per customer.
	 * @param customerId
	 * @param distributionpointId
	 * @param productId
	 * @param departmentId
	 * @param assortimentId
	 * @param finishingmethodId
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getShortageAndRejectedDeliveryVariationsPLPCSum(long customerId, long distributionpointId, long productId,
			long departmentId,long assortimentId,long finishingmethodId) throws ServerArchipelException;
	/**
	 * The method loads additional P.O. and saves it in orderlinereference and packingnoteline
	 * @param dvId
	 * @throws ServerArchipelException
	 */
    public DeliveryVariations loadAdditionalInfoDeliveryVariations(long dvId) throws ServerArchipelException;
    /**
     * The method updates all delivery variations which have websorteringorderid < value or are without quantity
     * for the same customer.
     * @param orderId
     * @param customer_id
     * @throws ServerArchipelException
     */
	public void updateDeliveryVariationsForWebOrder(long orderId,long customer_id) throws ServerArchipelException;
	/**
	 * The method returns true if there are shortage or rejected delivery variations
	 * for the given plpc criterias.
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param finishingmethodId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isShortageAndRejectedDeliveryVariationsPLPC(long customerId, long distributionPointId, long productId,
			long finishingmethodId) throws ServerArchipelException;
	/**
	 * The method returns the packing note id and die linked shortage and rejected delivery variations
	 * for the given plpc criterias.
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param finishingmethodId
	 * @return
	 * @throws ServerArchipelException
	 */
	public HashMap getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC(long customerId, long distributionPointId, long productId,
			long finishingmethodId) throws ServerArchipelException;
	/**
	 * The method is used to get all delivery variations that are linked to the selected packingnote lines.
	 * @param ppackingNoteLines
	 * @return {@link HashMap}
	 * @throws ServerArchipelException
	 */
	public HashMap getAllForPackingNoteLine(ArrayList ppackingNoteLines) throws ServerArchipelException;

    /**
     * fillWithPK, fillRefObjs and fillRefObjsDB control how much of each returned object is filled
     * in. The result is a raw ArrayList.
     */
    public ArrayList getAllDeliveryVariationssLoadOpt(SelectionCriteria sc,boolean fillWithPK,boolean fillRefObjs,boolean fillRefObjsDB)throws ServerArchipelException;
    /**
     * This method is used if we are adding to an existing packing note 
     * and if on the additional screen the quantity is equal to 0 for given delivery variations.
     * @param deliveryVariations
     * @throws ServerArchipelException
     */
    public void updateProcessedDVNotOnPN(ArrayList deliveryVariations) throws ServerArchipelException;
	/**
     * Under certain conditions, update the delivery variations for the given distribution point and delivery date.
     * @param distributionPoint
     * @param deliveryDate
     * @param checkStandardamount
     * @param distrPointRoutesAreNotVisitedDirectly
     * @throws ServerArchipelException
     */
    public void approveScrutiny(DistributionPoint distributionPoint,Date deliveryDate, boolean checkStandardamount, String distrPointRoutesAreNotVisitedDirectly) throws ServerArchipelException;
    /**
     * Retrieves the delivery variations for the given parameters from a different delivery date.
     * @param customerId
     * @param distributionPointId
     * @param productId
     * @param departmentId
     * @param isShortageAndRejected
     * @return {@link ArrayList}
     * @throws ServerArchipelException
     */
    public ArrayList getFutureAdjustments(long customerId, long distributionPointId, long productId, long departmentId, int isShortageAndRejected) throws ServerArchipelException;
    /**
     * The method checks if the delivery variations for the given delivery days
     * are (not) processed.
     * @param customerId - customer id.
     * @param deliveryDate
     * @return
     * @throws ServerArchipelException 
     */
    public boolean areProcessedSoilForBagTag(long customerId, Date deliveryDate) throws ServerArchipelException;
    /**
     * For distrpoints where delivery variation update is not triggered.
     * <p>
     * Generally it is true if the customer has load optimizer and
     * if there are no route builds but the packing notes from the same delivery date
     * have a route assigned. The update should happen only on visualization
     * of the delivery variations for that delivery date
     * @param deliverydate
     * @param customerId
     * @param distrPointId
     * @throws ServerArchipelException
     */
    public void updateDeliveryVariationsForLoadOptimizer(Date deliverydate,long customerId, long distrPointId) throws ServerArchipelException;
    /**
     * 
     * @param causenoteid
     * @return
     * @throws ServerArchipelException
     */
    public Date getCauseNoteDeliveryDate(long causenoteid) throws ServerArchipelException;
    /**
     * The per-distribution-point counterpart of getQuantityOutstandingDeliveryVariations. Here
     * fromDeliveryId is an int, not a long.
     */
    public int getQuantityOutstandingDeliveryVariationsPerDP(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, int fromDeliveryId) throws ServerArchipelException;
    /**
     * @param clCo
     * @return int
     * @throws ServerArchipelException
     */
	public int getAmountForAddToCCDPackingNoteLines(CleanCountDelivery clCo) throws ServerArchipelException;
	/**
	 * 
	 * @param clCo
	 * @param businessUnitId
	 * @throws ServerArchipelException
	 */
	public void updateDVForCleanCountDeliveries(CleanCountDelivery clCo,long businessUnitId) throws ServerArchipelException;
	/**
	 * @param pos
	 * @param RentBusinessUnitId
	 * @throws ServerArchipelException
	 */
	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer pos, long RentBusinessUnitId) throws ServerArchipelException;
	/**
	 * @param customerId
	 * @param distrPointId
	 * @param productId
	 * @param deliveryDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getPNForAddToExisting(long customerId, long distrPointId,long productId,Date deliveryDate) throws ServerArchipelException;
	/**
	 * Update processed delivery variations when stop is moved between routes
	 * @param stopId
	 * @param untillDate
	 * @throws ServerArchipelException
	 */
	public void updateProcessedDeliveryVariationsForMoveStop(long stopId,Date untillDate) throws ServerArchipelException;
	/**
	 * Update not processed delivery variations when stop is moved between routes
	 * @param stopId
	 * @param updateUntillDate
	 * @param updateFromDate
	 * @throws ServerArchipelException
	 */
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopId,Date updateUntillDate,Date updateFromDate) throws ServerArchipelException;
	/**
	 * The method checks if the delivery variation has a negative 
	 * and if it is linked to a true packing note line.
	 * @param dvia = delivery variation id
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean isNegativeDeliveryVariationLinkedToPN(long dvia) throws ServerArchipelException;
	/**
	 * Get one delivery variations with flag ord_ordername = 'Voorraad direct' for specific params
	 * @param customerId
	 * @param distrPointId
	 * @param productId
	 * @param customerDepartmentId
	 * @param deliveryDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public DeliveryVariations getDeliveryVariationsForIssuePool(long customerId, long distrPointId,long productId,
            long customerDepartmentId, Date deliveryDate) throws ServerArchipelException;
	/**
	 * Return the "Nieuwe Voorraad" delivery variations for the conversion to the finishing methods
	 * @param customerId
	 * @param distrPointId
	 * @param productId
	 * @param customerDepartmentId
	 * @param utilDate
	 * @return {@link ArrayList} of {@link DeliveryVariations}
	 * @throws ServerArchipelException
	 */
	public ArrayList<DeliveryVariations> getNotProcessedDeliveryVariationsForConversion(long customerId, long distrPointId, 
			long productId, long customerDepartmentId, Date utilDate) throws ServerArchipelException;

	/**
	 * Deletes the {@link DeliveryVariations} with the given id.<br>
	 * <b>Use with prudence!</b>
	 */
	public void deleteDeliveryVariations(long id) throws ServerArchipelException;
	
	/**
	 * Returns the oldest negative count date.
	 * @param customerId - the customer id
	 * @param distributionPointId - the distribution point
	 * @param productId - the product
	 * @param departmentId - the department
	 * @param latestStandardAmountDeliveryDate - the date from which the standard amount is valid
	 * @return {@link Date}
	 * @throws ServerArchipelException
	 */
	public Date getOldestNegativeDeliveryVariationDate(long customerId, long distributionPointId, long productId, long departmentId, Date latestStandardAmountDeliveryDate)
			throws ServerArchipelException;

	/**
	 * Returns a long total for the date interval. Other sum methods here return int.
	 */
	public long getAllDVAmountInInterval(long customerId, long distributionPointId,
										 long productId, long departmentId, Date fromDate, Date untilDate) throws ServerArchipelException;

	/**
	 * Returns the number of outstanding linked delivery variations for the given
	 * parameters
	 *
	 * @param customerId
	 * @param distributionPointId
	 * @param productId
	 * @param departmentId
	 * @param deliveryDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getAllOutstandingDeliveryVariationsForDeliveryDate(long customerId, long distributionPointId,
																  long productId, long departmentId, Date deliveryDate) throws ServerArchipelException;
	/**
	 *
	 * @param packingNoteIds
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean doPackingNotesHaveDeliveryVariations(List<Long> packingNoteIds) throws ServerArchipelException;

	/**
	 * Marks delivery variations as processed, selected only by date and customer.
	 */
	public void updateDeliveryVariationsAsProcessed(Date date, long customerId) throws ServerArchipelException;

	/**
	 * Gets the bundle remainder for a proposed new quantity. Despite its name, the first parameter
	 * is a DTODistributionPointProduct object, not an id.
	 */
	int getBundleQtyRemainderForDeliverVariation(DTODistributionPointProduct distributionPointProductId, int newDeliveryVariationQty) throws ServerArchipelException;

	/**
	 * Checks for processed records linked to the web order's lines. Use it before
	 * deleteDeliveryVariationsLinkedToWebOrder when processed records must not be removed.
	 */
	boolean existsProcessedDVsForWebOrderLines(long webOrderId) throws ServerArchipelException;

	/**
	 * Removes every delivery variation linked to the given web order id.
	 */
	void deleteDeliveryVariationsLinkedToWebOrder(long webOrderId) throws ServerArchipelException;

	/**
	 * One entry point for both insert and update of a DeliveryVariations.
	 */
	void createOrStoreDV(DeliveryVariations dv)throws ServerArchipelException;
}
