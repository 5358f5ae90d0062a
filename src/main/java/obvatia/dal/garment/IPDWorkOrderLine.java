/*
 * Declares the persistence contract for work order lines and the records tied to them: line
 * modifications, reservations, purchase requisition and purchase order links, expected and
 * shipping dates, invoicing lookups and pick-list data. It extends IPDPOChild typed to
 * WorkOrderLine, which supplies the generic child operations; only the line-specific queries and
 * updates are added here. Most keys are passed as long ids and dates as java.sql.Date, so a
 * java.util.Date has to be wrapped before the call. Every method except createOrStore reports
 * failures as ServerArchipelException, and many return raw ArrayList or List whose element type
 * the compiler does not check.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDWorkOrderLine extends obvatia.dal.IPDPOChild<WorkOrderLine> {
	/**
	 * The PreparedStatement comes from the caller rather than from this delegate, together with
	 * the parent id and the newRecord flag, and the long result goes back to that caller. This is
	 * the only method here that lets SQLException through instead of ServerArchipelException, so
	 * callers need a separate catch for it.
	 */
	long createOrStore(PreparedStatement pc, long workOrderLineId, PersistentObject po, long parentId, boolean newRecord) throws SQLException;

	/**
	 * lineNumber is a short here and in the two methods that follow. A caller holding an int has
	 * to cast it, and the cast wraps values past 32767: (short) 32768 becomes -32768.
	 */
	void createWorkOrderLineModification(long workOrderLineid, short lineNumber, long itemId) throws ServerArchipelException;;

	/**
	 * The quantity here is a long, while updateQuantity and updateSubstituteQuantity take int
	 * quantities. An int argument therefore passes without a cast, but a long one would not fit
	 * those other methods.
	 */
	void updateWorkOrderLineModification(long workOrderLineid, short lineNumber, long quantity) throws ServerArchipelException;;

	/**
	 * The modification is looked up by the pair of workOrderLineId and lineNumber, the same pair
	 * that the create and update calls above take.
	 */
	WorkOrderLineModification getUniqueWorkOrderLineModification(long workOrderLineId, short lineNumber) throws ServerArchipelException;

	/**
	 * updateRequests is a raw ArrayList, so a list holding the wrong element type still compiles.
	 * The mismatch only shows when the implementation casts each element.
	 */
	void storeAllModifications(long workOrderLineId, ArrayList updateRequests) throws ServerArchipelException;

	void updateQuantity(long workOrderLineId, int quantity) throws ServerArchipelException, ServerArchipelException;

	/**
	 * Two overloads share this name, and both start with three longs. This one is picked only when
	 * the boolean naOnly and the int productStatus are also passed; with exactly three longs the
	 * pick-list form further down binds instead.
	 */
	ArrayList loadAllForIssue(long workOrderId, long stockRoomId, long itemId, boolean naOnly, int productStatus) throws ServerArchipelException;

	/**
	 * This result is typed to WorkOrderLineModification, unlike the raw list taken by
	 * storeAllModifications, so its elements need no cast.
	 */
	ArrayList<WorkOrderLineModification> loadAllModifications(long workOrderLineId) throws ServerArchipelException;

	/**
	 * Four long ids and two boolean flags are mixed in a fixed order. Swapping two of the ids, or
	 * uniqueStockRoom and completeOnly, still compiles, so the argument order must be checked
	 * against this declaration.
	 */
	ArrayList getReservationsPerWorkOrderLine(long workOrderLineId, boolean uniqueStockRoom, long notificationIssueStockRoomId, boolean completeOnly, long replenishmentId, long itemId) throws ServerArchipelException;

	boolean isPriorityFound(long workOrderLineid, int priority) throws ServerArchipelException;

	/**
	 * Five long ids come before mergeAction, which is a plain int with no declared set of values.
	 * Both the id order and the meaning of mergeAction rest on the caller matching this signature.
	 */
	void updateWorkOrders(long originalWorkOrderId, long mergedWorkOrderId, long manualSupplyId, long salesOrderId, long customerId, int mergeAction) throws ServerArchipelException;

	void clearPurchaseRequestInfo(long purchaseRequestId) throws ServerArchipelException;

	void clearPurchaseOrderLineInfo(long purchaseOrderLineId) throws ServerArchipelException;

	/**
	 * This overload returns a typed list and filters by two link flags, a notificationSize int and
	 * a SelectionCriteria. The two-long overload below returns a raw ArrayList instead.
	 */
	ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long workOrderId, boolean purchaseRequestLinked, boolean purchaseOrderLineLinked, int notificationSize, SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * Both arguments are long, so a work order id and a purchase order header id given in swapped
	 * order still compile.
	 */
	ArrayList getPurchaseWorkOrderLines(long workOrderId, long purchaseOrderHeaderId) throws ServerArchipelException;

	/**
	 * This overload is told apart from the two-argument updateExpectedDate further down only by
	 * the trailing int quantity. Leaving out that argument binds the other method without any
	 * compile error.
	 */
	abstract void updateExpectedDate(long workOrderLineId, Date newExpectedDate, int quantity) throws ServerArchipelException, ServerArchipelException;

	/**
	 * The key is a work order id rather than a line id, unlike the per-line updateExpectedDate.
	 * The same holds for the internal shipping date method that follows.
	 */
	void updateExpectedDateForWorkOrder(long workOrderId, Date expectedDate) throws ServerArchipelException;

	void updateInternalShippingDateForWorkOrder(long workOrderId, Date internalShippingDate) throws ServerArchipelException;

	/**
	 * The int result reaches the caller. The purchaseRequestHeaderId and workOrderLineId arguments
	 * come in the opposite order to updateWOLPurchaseRequest.
	 */
	int updatePurchaseRequest(long workOrderLineId, long purchaseRequestHeaderId, int workOrderLineQty) throws ServerArchipelException;

	/**
	 * The argument order is line id then purchase order line id, the reverse of
	 * updateWOLPurchaseOrderLine. Both are long, so swapping them compiles.
	 */
	void updatePurchaseOrderLine(long workOrderLineId, long purchaseOrderLineId) throws ServerArchipelException;

	ArrayList getWOLForPRGeneration(SelectionCriteria criteria, boolean callFromPurchaseOrder) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria criteria) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getCollectionForWEB(long workOrderId, long languageID) throws ServerArchipelException;

	/**
	 * Seven long ids are passed positionally and the result is a raw ArrayList, so both the
	 * argument order and the element type are checked only at run time.
	 */
	ArrayList changeFinishingMethod(long workOrderLineId, long itemId, long additionalItemId, long pickListId, long genericWorkOrderLineId, long genericWOLReservationId, long internalMovementId) throws ServerArchipelException;

	void updateSubstituteQuantity(long workOrderLineId, int substituteQuantity) throws ServerArchipelException;

	/**
	 * The item, size and color ids come in that order here, whereas getStockDeliveryLine takes
	 * size before item. Reusing one call pattern for both silently swaps those ids.
	 */
	WorkOrderLine getWorkOrderLineForReplacement(long workOrderId, long itemId, long sizeId, long colorId, long stockRoomId) throws ServerArchipelException;

	/**
	 * Three overloads share this name, plus a six-argument one further down; the parameter lists
	 * choose the source of the lines: a route (-1 all), selected sales ids, or a date range.
	 */
	List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, long routeId, boolean printHeader, boolean withEmblems) throws ServerArchipelException;

	/**
	 * selectedSalesIds is a raw List, so the element type the implementation expects is not
	 * enforced by the compiler.
	 */
	List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, List selectedSalesIds, boolean warningCosts) throws ServerArchipelException;

	List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnitId, Customer customerId, Date dateFrom, Date dateTo, boolean warningCosts, List rows, boolean asBatch) throws ServerArchipelException;

	int getHighestPriorityReserved(long workOrderLineId) throws ServerArchipelException;

	int updateWorkOrderLineFromAxapta(long workOrderHeaderId, String uofm, String sizeName, String colorName, String stockRoomName,
			Date eta1, Date eta2) throws ServerArchipelException;

	public boolean isSales(long workOrderLineId, long typeOfSalesId) throws ServerArchipelException;

 	WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(long itemId, long rentalId) throws ServerArchipelException;

	void updatePriceAndDiscount(WorkOrderLine workOrderLine) throws ServerArchipelException;

    int getParentOrigin(long workOrderLineId) throws ServerArchipelException;

	ArrayList getWorkOrderLinesForMountingOrder(long mountingOrderId) throws ServerArchipelException;

	boolean existsWOsForPurchaseOrderHeaders(List<Long> purchaseOrderHeadersIds) throws ServerArchipelException;

	/**
	 * loadAll has five overloads, each taking the header id plus one to five booleans. This one
	 * takes only markCancelledItems, while the longer forms add naOnly, checkException,
	 * markAsFinished, excludeDeleted and isFinished in that order. The argument count picks the
	 * overload, and each flag's position decides its meaning.
	 */
	ArrayList loadAll(long workOrderHeaderId, boolean markCancelledItems) throws ServerArchipelException;

	public ArrayList getWOLsForRegisterStockMovements(long workOrderHeaderId)  throws ServerArchipelException;

    ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException) throws ServerArchipelException;

    int updateIssuedQuantitiesForActiveStockPicking(long stockRoomId) throws ServerArchipelException;

	ArrayList getPurchaseWorkOrderLinesWebSrv(long workOrderId) throws ServerArchipelException;

	ArrayList getSRGForPickedSN(long workOrderLineId) throws ServerArchipelException;

	/**
	 * processingStockRooms is a raw ArrayList. The same untyped list shape is taken by
	 * updateQtyFilledForActiveStock.
	 */
	boolean isWorkOrderLineLinkedToPickList(long workOrderLineId, ArrayList processingStockRooms) throws ServerArchipelException;

	/**
	 * The size id comes before the item id here, the reverse of getWorkOrderLineForReplacement.
	 */
	WorkOrderLine getStockDeliveryLine(long workOrderId, long sizeId, long itemId, long colorId) throws ServerArchipelException;

	int updateQtyFilledForActiveStock(ArrayList processingStockRooms) throws ServerArchipelException;

	void removeWorkOrderlineReservationsForWOL(long workOrderLineId) throws ServerArchipelException;

	long getParentWONumber(long stockRoomId) throws ServerArchipelException;

	/**
	 * This method has the same six parameters as findSalesEmployeeForCredit below, so the two
	 * differ only by name. itemCustomizationId is an int, while the other ids are long.
	 */
	Employee findSalesEmployee(long salesOrderId, long itemId, long sizeId, long colorId, long workOrderLineId, int itemCustomizationId) throws ServerArchipelException;

	Employee findSalesEmployeeForCredit(long salesOrderId, long itemId, long sizeId, long colorId, long workOrderLineId, int itemCustomizationId) throws ServerArchipelException;

	long getOutstandingQuantitiesForCancelWOL(long workOrderId) throws ServerArchipelException;

	public List<Long> getWorkOrderIDsPerPurchaseOrderIDs(long workOrderHeaderId) throws ServerArchipelException;

	ArrayList getWorkOrderIDsForReport(long workOrderHeaderId, String reportId, ArrayList stockRooms) throws ServerArchipelException;

	long getParentWOID(long workOrderLineId) throws ServerArchipelException;

	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long workOrderHeaderId, long stockRoomId, long pushOrderQuantityHeaderId) throws ServerArchipelException;

	WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder workOrder, int pushQuantity, long itemId, long sizeId, long colorId, long replenishmentNumber, boolean showWarning, long stockRoomId) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getLinesForPushNU(long workOrderheaderId, long itemId) throws ServerArchipelException;

	ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished) throws ServerArchipelException;

	ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished, boolean excludeDeleted) throws ServerArchipelException;

	ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished, boolean excludeDeleted, boolean isFinished) throws ServerArchipelException;

	/**
	 * Two overloads share this name. This one takes a route id, an emblem flag, a typed list of
	 * CustomerActivities and a date range. The other takes a raw list of delivery note ids and a
	 * single ship date. Both return a raw ArrayList.
	 */
	ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, long routeId, boolean withEmblems, ArrayList<CustomerActivities> branchPlants, Date dateFrom, Date dateTo) throws ServerArchipelException;

	ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, ArrayList branchPlants, long salesOrderId) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, ArrayList deliveryNoteIds, boolean withEmblems, Date actualShipDate) throws ServerArchipelException;

	boolean existsWorkOrderLineModification(long workOrderLineId) throws ServerArchipelException;

	/**
	 * The purchase request header id comes first here, the reverse of updatePurchaseRequest, and
	 * this method takes no quantity.
	 */
	int updateWOLPurchaseRequest(long purchaseRequestHeaderId, long workOrderLineId) throws ServerArchipelException;

	void updateWOLPurchaseOrderLine(long purchaseOrderLineId, long workOrderLineId) throws ServerArchipelException;

	boolean existsUniqueWorkOrderLineForPR(long purchaseRequestId) throws ServerArchipelException;

	/**
	 * workOrderLineId is declared int here, although other methods take it as long. A caller
	 * holding a long must cast it, and the cast keeps only the low 32 bits: 2147483648L becomes
	 * -2147483648.
	 */
	int getDifferenceToPickForWorkOrderLine(long workOrderHeaderId, int workOrderLineId, long stockSizeId, long stockRoomId) throws ServerArchipelException;

	ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Three boolean flags sit side by side after two long ids. Passing them in the wrong order
	 * compiles without complaint, so each flag must be matched by position.
	 */
	boolean linkedToPurchReqOrPurchOrder(long purchaseId, long workOrderLineId, boolean purchaseRequisition, boolean purchaseOrder, boolean includeCancelled) throws ServerArchipelException;

	/**
	 * Both the purchase order header id and the line id are passed, together with a work order
	 * line id, a replenishment flag and a stock room id.
	 */
	WorkOrderLine getWOLForCancelPO(long purchaseOrderHeaderId, long purchaseOrderLineId, long workOrderLineId, boolean replenishment, long stockRoomId) throws ServerArchipelException;;

	public ArrayList loadAllForIssue(long workOrderHeaderId, long stockRoomId, long pickList) throws ServerArchipelException;

	List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, long creditNoteId, boolean printHeader, boolean activeStock, boolean printActivesTogether) throws ServerArchipelException;

	public long getProcessingBusinessUnitForWOL(long workOrderLineId) throws ServerArchipelException;

	int calculateWOLPrewash(long woOrigin, Date expectedDate, long customerId, long productId, long sizeDefinitionId, long finishingMethodId) throws ServerArchipelException;

	public long getBackOrderQtyForWOL(long workOrderLineId) throws ServerArchipelException;

	boolean isWOLLinkedToPurchaseRequisition(long purchaseOrderLineId) throws ServerArchipelException;

	public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(PurchaseRequisition pr, WorkOrder wo, int quantity, long itemId) throws ServerArchipelException;

	public WorkOrderLine createWOLForReplenishment(WorkOrderLine line) throws ServerArchipelException;

	/**
	 * replenishmentNumber is a long here, while createWOLForInternalPO takes it as a String. A
	 * value moving between the two calls needs converting.
	 */
	public WorkOrderLine loadWOLForReplenishment(long workOrderId, long itemId, long replenishmentNumber) throws ServerArchipelException;

	void updateQuantityOrdered(long workOrderLineId, int maxQtyArchived) throws ServerArchipelException;

	public void updateReasonCode(WorkOrderLine workOrderLine) throws ServerArchipelException;

	/**
	 * The main size and the alternative size are passed separately, both as long, and the result
	 * is a boolean.
	 */
	boolean createWorkOrderLineModifications(long workOrderLineId, long workOrderHeaderId, long itemId, long mainSizeId, long alternativeSizeId) throws ServerArchipelException;

	/**
	 * This method takes ten arguments, mixing long ids with a String replenishmentNumber, an int
	 * quantity, a String colorName and an int workOrderLineGroup.
	 */
	WorkOrderLine createWOLForInternalPO(long workOrderHeaderId, long itemId, long colorId, long sizeId, long stockRoomId, long deliveryStockRoomId, String replenishmentNumber, int quantity, String colorName, int workOrderLineGroup) throws ServerArchipelException;

	WorkOrderLine getWorkOrderLineForPOL(long purchaseOrderHeaderId, long purchaseOrderLineId, long activeStockRoomId, PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException;

	public void updateQuantityFilledAndCompletionDate(long workOrderLineId, int quantityFilled) throws ServerArchipelException;
	
	List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(long salesOrderId, int confirmationLevelId) throws ServerArchipelException;
	
	public void updateExpectedDateForAdvancedPurchasing(long purchaseOrderHeaderId, Date expectedDate) throws ServerArchipelException;
	
	List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(long purchaseOrderHeaderId, long purchaseOrderLineId) throws ServerArchipelException;
	
	public void updateInternalShippingDateAndExpectedDeliveryDate(long workOrderLineId, Date internalShippingDate, Date expectedDeliveryDate) throws ServerArchipelException;
	
	public void updateCancelledQuantity(long workOrderLineId, int  cancelledQuantity) throws ServerArchipelException;
	
	int getOrderedQuantity(long workOrderLineId)  throws ServerArchipelException;
	
	int getMaxReplenishmentSeq(long workOrderId)  throws ServerArchipelException;
	
    List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long workOrderId) throws ServerArchipelException;
    
    void updateStartRentDateForWorkOrder(long workOrderId, Date newStartDate, boolean rental) throws ServerArchipelException;
    
    WorkOrderLine getWorkOrderLineForStockroomShippingScan(long sid, long workOrderId, long itemId, long colorId) throws ServerArchipelException;
    
    /**
     * This two-argument overload of updateExpectedDate carries no quantity. It is chosen whenever
     * the int argument of the three-argument form is left out.
     */
    void updateExpectedDate(long workOrderLineId, Date newETADate) throws ServerArchipelException;
    
    void updateInternalShippingDate(long workOrderLineId, Date newInternalShippingDate) throws ServerArchipelException;

    /**
     * onlyPermitted is applied on top of the SelectionCriteria, and the result is typed to
     * DTOWorkOrderLineApproval.
     */
    List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria criteria, boolean onlyPermitted) throws ServerArchipelException;

    boolean areAllWorkOrderLinesApproved(long workOrderId) throws ServerArchipelException;

    public long getCorrectedQty(long workOrderLineId) throws ServerArchipelException;

	public String getLinkedWOLForPurchaseRequest(long purchaseRequestId) throws ServerArchipelException;

    ArrayList<Object> getWorkOrderIDsForGarmentPickListReport(long workOrderHeaderId, ArrayList<WorkOrder> stockRooms) throws ServerArchipelException;

	/**
	 * lineText is passed as a String alongside the SelectionCriteria, the work order id and the
	 * store id.
	 */
	List<WorkOrderLineRouteCheckInDTO> getWorkOrderLinesForWebOrdersTab(long workOrderId, SelectionCriteria sc, String lineText, long storeId) throws ServerArchipelException;

	/**
	 * This one-argument form is overloaded by a form taking an extra selectAll boolean further
	 * down. Adding that flag switches the call to the other method.
	 */
	public long getPlpcIdFromWorkOrderLineId(long workOrderLineId) throws ServerArchipelException;
	
	public void updateReasonCodeForWebX(WorkOrderLineRouteCheckInDTO workOrderLine) throws ServerArchipelException;
	
	public List dynamicGetCollectionForWOSC(SelectionCriteria sc) throws ServerArchipelException;
	
	public long getPlpcIdFromWorkOrderLineId(long workOrderLineId, boolean selectAll) throws ServerArchipelException;
	
	boolean shouldPrintNameLabel(long workOrderLineId) throws ServerArchipelException;

	int getIssueAsForWorkOrderLineList(long itemId, Date serialCanceledDate) throws ServerArchipelException;
	
	List<WorkOrderFulfillmentDTO> getWOLReservationListOnPickListForWorkOrder(long workOrderId) throws ServerArchipelException;
	
	List<WorkOrderFulfillmentDTO> getWOLPreparationListForWorkOrder(long workOrderId) throws ServerArchipelException;

	boolean existsWorkOrderLineReservationToIssueForWorkOrder(long workOrderId) throws ServerArchipelException;
	
	List<WorkOrderLineDTO> getWorkOrderLineList(long workOrderId) throws ServerArchipelException;
	
	/**
	 * The ids are passed as one list, and the result is a map keyed by Long, the same type as
	 * those ids, with a list of DTOs per key.
	 */
	Map<Long, List<WorkOrderFulfillmentModificationDTO>> getRequestedWorkOrderLineModifications(List<Long> workOrderLineIds) throws ServerArchipelException;

}
