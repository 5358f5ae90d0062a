/*
 * Issues stock against one work order line and returns the work order's updated status value, or
 * -1 when a ServerArchipelException is caught and passed to ExceptionHandlerServer. The order, the
 * locked line, the product, the reason code and the grade are loaded first, and a cancelled order
 * is rejected. Unique items are then collected: the scanned one from idCode and any generated into
 * stock. Each gets its pool status, fixed info, stock or back-order update, receive history and
 * transfer objects; with no unique items, the whole quantity goes through the non-unique path.
 * Finally the line's filled quantity, the pick list and the order status are updated.
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IssueFromSDOBackOrdersProcessing;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class IssueStockDeliveryProcessing implements MethodObject {

	/**
	 * Read once when the prototype bean is created, so the instance keeps the session current at
	 * that moment; locale, business unit and workstation all come from it.
	 */
	private Session session = AppServer.getCurrentSession();
	
	private ScanService scanService;

	private StockRoomService stockRoomService;
		
	private IPDWorkOrder pdWorkOrder;

	private IPDWorkOrderLine pdWorkOrderLine;
	
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	
	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	private IPDProduct pdProduct;

	private IPDQualityGrade pdQualityGrade;
	
	private IPDReasonCode pdReasonCode;
	
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	
	private IPDScan pdScan;
	
	private IPDUniqueItem pdUniqueItem;

	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	
	private IPDPickListLineOrigin pdPickListLineOrigin;
	
	private IPDStockRoomLocation pdStockRoomLocation;
	
	/**
	 * Set in initialize; gates creation of stock transfer objects in processStockTransferObjects.
	 */
	private boolean hasTransferStock;
	
	/**
	 * Set in initialize; only forwarded to the pick-list stock corrections.
	 */
	private boolean hasHtsStockTransactions;
		
	/**
	 * Runs once after construction, so both module flags stay fixed for the life of this prototype
	 * instance.
	 */
	@PostConstruct
	private void initialize() {
	   hasTransferStock = AppServer.getInstance().hasModule(ABSModules.TRANSFERSTOCK);
	   hasHtsStockTransactions = AppServer.getInstance().hasModule(ABSModules.HTSSTOCKTRANSACTIONS);
	}
	
	/**
	 * Same as the full overload with issueFromBackOrders set to false.
	 */
	public long issueStockDelivery(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID, 
			String idCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, 
			ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, 
			PickListLine pll, int reference, String referenceImmediateIssue) throws ServerArchipelException {
		return issueStockDelivery(workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, idCode, quantity, calledFromReceiveItemsFromPO, 
				substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, referenceImmediateIssue, false);
	}
	
	public long issueStockDelivery(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID, 
			String idCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, 
			ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, 
			PickListLine pll, int reference, String referenceImmediateIssue, boolean issueFromBackOrders) throws ServerArchipelException {		
		
		// uniqueItem is reassigned on each loop pass, so after the loop it refers to the last
		// processed item.
		UniqueItem uniqueItem = null;
		UniqueItem oldUniqueItem = null;
		SizeDefinition unfinishedSDef = null;
		Customer oldCustomerRelated = null;
		// Can hold both the scanned item and generated items when idCode is given and
		// isGeneratedQty is true; the scanned one comes first.
		ArrayList<UniqueItem> uniqueItemsToProcess = new ArrayList<>();	
		boolean fromModifiedStock = false;
		boolean oldCustomerOwned = false;
		// Both ids must be positive, e.g. pickListId 5 with origin id 0 is not treated as a
		// pick-list based issue.
		boolean fromPLBasedIssue = (pickListId > 0 && pickListLineOriginId > 0);
		// Stays -1 on the non-unique path and is passed that way to the transfer objects.
		long uiID = -1;
		
		try {						
			// order was set to CANCELLED
			WorkOrder workOrder = new WorkOrder(workOrderID);	
			pdWorkOrder.loadInfo(workOrder);
			long statusID = workOrder.getStatus().getID();
			// Compares against the status id looked up for type "WO", code "40"; the exception
			// thrown here is caught at the end, so the caller gets -1 rather than an exception.
			if (statusID == AppServer.getInstance().getStatusID("WO", "40", session.getLocale())) {				
				throw new ServerArchipelException("Work order was set to cancelled!", "Work order was set to cancelled!");
			}
			WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
			// The line is locked before its values are loaded, and updateWorkOrderLine later adds
			// to the filled quantity read here.
			pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
			pdWorkOrderLine.loadInfo(workOrderLine);
			workOrderLine.setWorkOrder(workOrder);
			pdProduct.loadInfo(workOrderLine.getProduct());
			ReasonCode reasonCode = new ReasonCode(reasonCodeID);
			pdReasonCode.loadInfo(reasonCode);			
			QualityGrade grade = new QualityGrade(qualityGradeID);			
			pdQualityGrade.loadInfo(grade);			
			// Read by name from the work order; its negation is passed to the non-unique stock
			// updates.
			boolean isPickingStockDeliver = pdWorkOrder.isStockroomRegisterPickingFlag(workOrder.getID(), "REGISTERPICKINGFORSTOCKDELIVER");
			// Only on the PO receipt path are the PO line and header loaded and locked before
			// later code reads their stock room, customer and number.
			if (calledFromReceiveItemsFromPO) {
				loadPurchaseOrderLine(workOrderLine);
			}			
			// The reference is kept only when a PO line and header exist and the header's order
			// type is 0; otherwise null is passed to every later step that takes it.
			if (workOrderLine.getPurchaseOrderLine() == null || workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() == null
					|| workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getOrdertype() != 0) {
				referenceImmediateIssue = null;
			}
			// A null or empty idCode means no scanned item is issued.
			boolean issueUnique = (idCode != null) && !("".equals(idCode));
			if (issueUnique) {				
				uniqueItem = scanService.getScanProcedures().getCurrentUniqueItem(idCode);
				// The copy is taken before updateUniqueItemPool changes status and stay, so the
				// pick-list corrections receive the pre-issue state; it stays null when only
				// generated items are issued.
				oldUniqueItem = uniqueItem.makeDeepCopy();
				uniqueItemsToProcess.add(uniqueItem);
			}
			// if it is generated unique items (they will be created here)
			if (isGeneratedQty) { 
				// Generated items are received into stock and appended after any scanned item.
				generateUniqueItems(reasonCodeID, qualityGradeID, quantity, reservations, referenceImmediateIssue, 
											uniqueItemsToProcess, workOrderLine, issueFromBackOrders);
			}			
			if (!uniqueItemsToProcess.isEmpty()) {				
				for (UniqueItem ui : uniqueItemsToProcess) {
					uniqueItem = ui;
					// Loop-wide variables hold this item's values; fromModifiedStock in particular
					// keeps only the last item's result for updatePickListIssuedQuantity.
					uiID = uniqueItem.getID();
					oldCustomerOwned = uniqueItem.isCustomerOwned();
					oldCustomerRelated = uniqueItem.getRelatedCustomer();
					unfinishedSDef = uniqueItem.getSizeDefinition();
					UniqueItemPool uip = updateUniqueItemPool(uniqueItem);
					updateUniqueItemPoolFixedInfo(workOrderLine, uip);					
					// When isGeneratedQty is true no scan is created for any item in the list, the
					// scanned one included.
					if (!isGeneratedQty) {
						createScan(workOrderLine, uip);
					}																	
					fromModifiedStock = takeUniqueItemFromModifiedStock(uniqueItem.getID());
					// Each unique item counts as quantity 1; the reservation path runs only for
					// products that record passive stock.
					if (issueFromBackOrders) {
						Main.getBean(IssueFromSDOBackOrdersProcessing.class).updateStockForBackOrders(workOrderLine, 1, uniqueItem.getID(), fromModifiedStock, isGeneratedQty);
					} else if (workOrderLine.getProduct().isRecordPassiveStock()) {
						updateStockForReservations(workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, calledFromReceiveItemsFromPO, 
								substProduct, reservations, isGeneratedQty, referenceImmediateIssue, uniqueItem, unfinishedSDef, oldCustomerRelated, 
								fromModifiedStock, oldCustomerOwned, fromPLBasedIssue, workOrderLine, isPickingStockDeliver);
					}
					// The location is cleared here, and this storeInfo also persists the issuing
					// order, reason code and days in stock set in updateUniqueItemPoolFixedInfo.
					if (uip.getUniqueItemFixedInfo() != null) {
						uip.getUniqueItemFixedInfo().setStockRoomLocation(null);
						pdUniqueItemFixedInfo.storeInfo(uip.getUniqueItemFixedInfo());
					}
					if (calledFromReceiveItemsFromPO) {
						createReceiveInStockHistoryUniqueItem(referenceImmediateIssue, uniqueItem, workOrderLine);
					}					
					// Per item the transfer objects are updated with quantity 1 and the item's
					// primary id.
					processStockTransferObjects(calledFromReceiveItemsFromPO, reservations, isGeneratedQty, uiID, workOrderLine, 
							issueUnique, 1, uniqueItem.getPrimaryID(), issueFromBackOrders);
				}
			} else {
				// On this path fromModifiedStock is still false, since no unique item was
				// examined.
				if (issueFromBackOrders) {
					Main.getBean(IssueFromSDOBackOrdersProcessing.class).updateStockForBackOrders(workOrderLine, quantity, -1L, fromModifiedStock, true);
				} else {
					// The final false keeps reservation quantities uncapped, unlike the
					// generated-item path.
					updateNonUniqueStockForReservations(quantity, workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, calledFromReceiveItemsFromPO, 
							substProduct, reservations, referenceImmediateIssue, oldCustomerOwned, fromPLBasedIssue, workOrderLine, isPickingStockDeliver, false);		
				}				
				if (calledFromReceiveItemsFromPO) {
					createReceiveInStockHistoryNonUniqueItem(quantity, referenceImmediateIssue, workOrderLine, reasonCode, grade);					
				}
				processStockTransferObjects(calledFromReceiveItemsFromPO, reservations, isGeneratedQty, uiID, workOrderLine, 
						issueUnique, quantity, null, issueFromBackOrders);
			}						
			// The full quantity is added once whatever the number of items processed; e.g.
			// quantity 3 with three generated items gives three stock updates of 1 and a single +3
			// on the line.
			updateWorkOrderLine(quantity, workOrderLine);
			if (fromPLBasedIssue) {
				updatePickListIssuedQuantity(qualityGradeID, quantity, pickListId, pickListLineOriginId, pll, 
						reference, oldUniqueItem, fromModifiedStock, workOrderLine);
			}			
			// Only reached when every step succeeded; the returned value comes straight from the
			// data-access call.
			return pdWorkOrder.updateWorkOrderStatus(workOrderLine.getWorkOrder().getID());
		} catch (ServerArchipelException ex) {			
			ExceptionHandlerServer.handle(ex);
		}			
		return -1;
	}

	private void updateStockForReservations(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID, boolean calledFromReceiveItemsFromPO,
			SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, String referenceImmediateIssue, 
			UniqueItem uniqueItem, SizeDefinition unfinishedSDef, Customer oldCustomerRelated, boolean fromModifiedStock, boolean oldCustomerOwned, 
			boolean fromPLBasedIssue, WorkOrderLine workOrderLine, boolean isPickingStockDeliver) throws ServerArchipelException {
		// Generated items are booked as non-unique stock of 1 each, with reservation quantities
		// capped; a scanned item goes through the unique stock update.
		if (isGeneratedQty) {
			updateNonUniqueStockForReservations(1, workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, calledFromReceiveItemsFromPO, 
					substProduct, reservations, referenceImmediateIssue, oldCustomerOwned, fromPLBasedIssue, workOrderLine, isPickingStockDeliver, true);
		} else {
			updateUniqueStockForReservations(workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, 
					calledFromReceiveItemsFromPO, substProduct, referenceImmediateIssue, uniqueItem, unfinishedSDef, 
					oldCustomerRelated, fromModifiedStock, oldCustomerOwned, fromPLBasedIssue, workOrderLine);
		}
	}

	private void createReceiveInStockHistoryNonUniqueItem(int quantity, String referenceImmediateIssue,
			WorkOrderLine workOrderLine, ReasonCode reasonCode, QualityGrade grade) throws ServerArchipelException {
		// The customer-owned flag is true exactly when the PO header has a customer; the two zeros
		// are passed as they stand.
		ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(session.getCurrentBusinessUnit(), 
				workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom(), reasonCode, 
				workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer(), workOrderLine.getProduct(), 
				workOrderLine.getSizeDefinition(), grade, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null, 
				0, 0, quantity, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber(), session.getWorkstationCode());
		receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
		pdReceiveInStockHistory.create(receiveInStockHistory);
	}

	private void updateWorkOrderLine(int quantity, WorkOrderLine workOrderLine) throws ServerArchipelException {
		workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);
		// The completion date is set only when the line reports nothing left to do after the
		// increment, and it is overwritten on each such call.
		if (workOrderLine.getQuantityTODO() <= 0) {
			workOrderLine.setCompletionDate(new Date(System.currentTimeMillis()));
		}
		pdWorkOrderLine.storeInfo(workOrderLine);
	}

	private void updatePickListIssuedQuantity(long qualityGradeID, int quantity, long pickListId, long pickListLineOriginId, 
			PickListLine pll, int reference, UniqueItem oldUniqueItem, boolean fromModifiedStock, WorkOrderLine workOrderLine) throws ServerArchipelException {
		// The issued quantity is recorded first, then stock corrections use the order's reason
		// code, its processing stock room and the pre-issue item snapshot.
		pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity, pickListId, pickListLineOriginId, workOrderLine.getWorkOrder().getID());
		scanService.createStockCorrectionsForPL(pll, quantity, 
				workOrderLine.getWorkOrder().getReasonCode().getID(), hasHtsStockTransactions, 
				oldUniqueItem, workOrderLine.getWorkOrder().getProcessingStockRoom().getID(), 
				qualityGradeID, fromModifiedStock, reference);
	}

	private void processStockTransferObjects(boolean calledFromReceiveItemsFromPO, ArrayList<StockReservationPerGrade> reservations,
			boolean isGeneratedQty, long uiID, WorkOrderLine workOrderLine, boolean issueUnique, int quantity, String uiPrimaryID, boolean issueFromBackOrders) throws ServerArchipelException {
		// Uses getPurchaseorderType, a separate getter from the getOrdertype checked in
		// issueStockDelivery.
		boolean isExternalPO = workOrderLine.getPurchaseOrderLine() != null 
				&& workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null 
				&& workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 0;
		// With the module present, transfer objects are created for any issue not from a PO
		// receipt, and for PO receipts only when the PO type is 0.
		if (hasTransferStock && (!calledFromReceiveItemsFromPO || isExternalPO)) {
			scanService.createOrStoreStockTransferObjects(workOrderLine, 
					workOrderLine.getRequestedGrade().getID(), uiPrimaryID, quantity, uiID, reservations, issueFromBackOrders);
		}
		// update stock and purchase order info, and the transfer objects of an internal po
		if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null) {	
			// The stock and PO info update runs on every PO receipt with a PO line, even when the
			// transfer module is absent.
			scanService.updateStockAndPurchaseOrderInfo(false, workOrderLine, quantity, workOrderLine.getRequestedGrade().getID());
			if (hasTransferStock) {			
				updateStockTransferObjectsInternalPO(workOrderLine.getRequestedGrade().getID(), isGeneratedQty, workOrderLine, issueUnique, quantity, uiPrimaryID);
			}			
		}
	}

	private void updateStockTransferObjectsInternalPO(long qualityGradeID, boolean isGeneratedQty, WorkOrderLine workOrderLine,
			boolean issueUnique, int quantity, String uiPrimaryID) throws ServerArchipelException {
		if (workOrderLine.getPurchaseOrderLine() == null 
				|| workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() == null) {
			return;
		}
		// Only PO type 1 reaches the update below; other types return without action.
		boolean isInternalPO = workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 1;
		if (isInternalPO) {
			// The two flags are opposites: forUnique is true for scanned or generated items,
			// isGenerate only when neither applies, e.g. a plain quantity issue gives false and
			// true.
			boolean forUnique = issueUnique || isGeneratedQty, isGenerate = !issueUnique && !isGeneratedQty;
			// -1 stands for no customer on the PO header.
			long customerID = workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer().getID() : -1;
			long pohID = workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID();			
			scanService.updateStockTranferObjectsIssuePO(forUnique, isGenerate, uiPrimaryID, workOrderLine.getProduct().getID(),  
					workOrderLine.getSizeDefinition().getID(), qualityGradeID, customerID, quantity, pohID);	
		}				
	}

	private void createReceiveInStockHistoryUniqueItem(String referenceImmediateIssue, 
			UniqueItem uniqueItem, WorkOrderLine workOrderLine) throws ServerArchipelException {
		ReceiveInStockHistory receiveInStockHistory = uniqueItem.makeReceiveInStockHistory(session.toUserSession(), 
				workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom(),
				workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer(), 0, 
				workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber(),
				referenceImmediateIssue);
		pdReceiveInStockHistory.create(receiveInStockHistory);
	}

	private void updateUniqueStockForReservations(long workOrderLineID, long workOrderID, long reasonCodeID,
			long qualityGradeID, boolean calledFromReceiveItemsFromPO,
			SubstituteProduct substProduct, String referenceImmediateIssue, UniqueItem uniqueItem,
			SizeDefinition unfinishedSDef, Customer oldCustomerRelated, boolean fromModifiedStock,
			boolean oldCustomerOwned, boolean fromPLBasedIssue, WorkOrderLine workOrderLine) throws ServerArchipelException {
		// Statuses 30 and 50 are the ones passed to the pick-list link check.
		ArrayList<Integer> possibleStatuses = new ArrayList<>();
		possibleStatuses.add(30);
		possibleStatuses.add(50);
		// Holds the negation of the data-access result before it is passed on.
		boolean isWorkOrderLineLinkedToPickList = !pdWorkOrderLine.isWorkOrderLineLinkedToPickList(workOrderLineID, possibleStatuses);
		// The PO line id is sent only on the PO receipt path; otherwise -1 is passed.
		long purchaseOrderLineID = calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null 
				? workOrderLine.getPurchaseOrderLine().getID() : -1;
		scanService.updateUniqueStockWO(uniqueItem, unfinishedSDef, 
				fromModifiedStock, uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(), 
				workOrderLineID, oldCustomerOwned, oldCustomerRelated, qualityGradeID, 
				workOrderID, calledFromReceiveItemsFromPO, substProduct, reasonCodeID, purchaseOrderLineID, 
				false, uniqueItem.getProduct(), isWorkOrderLineLinkedToPickList, 
				fromPLBasedIssue, referenceImmediateIssue);
	}

	private void updateNonUniqueStockForReservations(int quantity, long workOrderLineID, long workOrderID, long reasonCodeID,
			long qualityGradeID, boolean calledFromReceiveItemsFromPO,
			SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, String referenceImmediateIssue,
			boolean oldCustomerOwned, boolean fromPLBasedIssue,	WorkOrderLine workOrderLine, boolean isPickingStockDeliver, boolean issueUnique) throws ServerArchipelException {
		// Nothing is booked for a substitute product or a product not recording passive stock; the
		// direct non-unique call in issueStockDelivery relies on this check.
		if (workOrderLine.getProduct().isRecordPassiveStock() && substProduct == null) {
			long purchaseOrderLineID = workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : -1;
			// A null or empty reservation list books plain stock; otherwise the reservations are
			// booked together with the stock.
			if (reservations == null || reservations.isEmpty()) {
				scanService.updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, oldCustomerOwned, 
						calledFromReceiveItemsFromPO, reasonCodeID, purchaseOrderLineID, !isPickingStockDeliver, 0, 
						qualityGradeID, fromPLBasedIssue, referenceImmediateIssue);
			} else {
				// Each generated item is booked as 1, so any reservation ordering more is capped
				// at 1, e.g. 4 becomes 1; this changes the caller's objects, so later items and
				// the transfer-object calls see the capped values.
				if (issueUnique) {
					for (StockReservationPerGrade srgCrt : reservations) {
						if (srgCrt.getQtyNonUniqueOrdered() > 1) {
							srgCrt.setQtyNonUniqueOrdered(1);
						}
					}
				}
				scanService.updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrderID, oldCustomerOwned, 
						calledFromReceiveItemsFromPO, reasonCodeID, purchaseOrderLineID, reservations, !isPickingStockDeliver, 
						0, fromPLBasedIssue, referenceImmediateIssue);
			}
		}		
	}

	/**
	 * True when at least one non-null modification is not stock with a standard size; null or
	 * empty lists give false.
	 */
	private boolean takeUniqueItemFromModifiedStock(long uniqueItemID) throws ServerArchipelException {
		boolean fromModifiedStock = false;
		ArrayList<UniqueItemModification> modificatons = pdUniqueItem.loadAllModifications(uniqueItemID);
		if (modificatons != null && !modificatons.isEmpty()) {
			for (UniqueItemModification m : modificatons) {
				if (m == null) continue;
				if (!m.isStockWithStandardSize() && !fromModifiedStock) {
					fromModifiedStock = true;
				} 
			}
		}
		return fromModifiedStock;
	}

	private void createScan(WorkOrderLine workOrderLine, UniqueItemPool uip) throws ServerArchipelException {
		// Built with transaction type 409, then secondary id, wearer link, distribution point link
		// and issue date are cleared and the line's reason code is set.
		Scan scan = uip.makeScan(session.toUserSession(), 409L);
		scan.setSecondaryID(null);
		scan.setWearerEmploymentLink(null);
		scan.setDistributionPointLink(null);
		scan.setIssueDate((Date)null);
		scan.setReasonCode(workOrderLine.getReasonCode());
		pdScan.create(scan);		
	}

	private void updateUniqueItemPoolFixedInfo(WorkOrderLine workOrderLine, UniqueItemPool uip) {
		// Items without fixed info are left unchanged; nothing is stored here.
		if (uip.getUniqueItemFixedInfo() == null) return;
		Date cDate = new Date(System.currentTimeMillis());
		uip.getUniqueItemFixedInfo().setIssuedByWorkOrder(workOrderLine.getWorkOrder());
		uip.getUniqueItemFixedInfo().setReasonCode(workOrderLine.getReasonCode());
		// Days in stock accumulate, e.g. 10 previous days and a last on-stock date 4 days ago give
		// 14.
		uip.getUniqueItemFixedInfo().setDaysInStockPrevious(uip.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSDateUtils.getNoDaysInBetween(uip.getUniqueItemFixedInfo().getLastOnStockDate(), cDate));
	}

	private UniqueItemPool updateUniqueItemPool(UniqueItem uniqueItem) throws ServerArchipelException {
		Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());
		// The previous status and stay are kept before the new ones are set, and every change
		// shares one timestamp.
		UniqueItemPool uip = new UniqueItemPool(uniqueItem);
		uip.setPrevStatus(uniqueItem.getStatus());
		uip.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "35", session.getLocale()))); 
		uip.setStatusChangeDate(currentTimestamp);
		uip.setPrevStay(uniqueItem.getStay());
		uip.setStay(new Stay(AppServer.getInstance().getStayID(1, 26, session.getLocale())));
		uip.setStayChangeDate(currentTimestamp);
		uip.setPoolItem(0);
		uip.setStartRentFrom(0);
		uip.setLastScanDate(currentTimestamp);
		uip.setItemInfoUpdateDate(currentDate);		
		// Stored immediately, before any stock update for the item.
		pdUniqueItem.storeInfo(uip);
		return uip;
	}

	private void generateUniqueItems(long reasonCodeID, long qualityGradeID, int quantity, 
			ArrayList<StockReservationPerGrade> reservations, String referenceImmediateIssue, 
			ArrayList<UniqueItem> uniqueItemsToProcess, WorkOrderLine workOrderLine, boolean issueFromBackOrders) throws ServerArchipelException {
		ArrayList<Long> stockRoomLocations = new ArrayList<>();
		ArrayList<Integer> quantities = new ArrayList<>();
		QualityGrade quality = new QualityGrade(qualityGradeID);
		pdQualityGrade.loadInfo(quality);
		// Same transaction type as the scans created for scanned items.
		long transType = 409L;		
		// -1 stands for a work order without a processing stock room.
		long processingStockroomID = workOrderLine.getWorkOrder().getProcessingStockRoom() != null 
		 	? workOrderLine.getWorkOrder().getProcessingStockRoom().getID() : -1;		
		// stock reservations have priority
		if (reservations != null && !reservations.isEmpty()) {
			for(StockReservationPerGrade srg : reservations) {
				stockRoomLocations.add(srg.getFirstLocation().getID());
			}
		} else if (issueFromBackOrders) {
			stockRoomLocations.add(pdStockRoomLocation.getCheckInStockRoomLocation(processingStockroomID));
		} else if (workOrderLine.getWorkOrder().isWorkOrderPicked()) {
			stockRoomLocations = pdWorkOrder.getPickedLocationsForWorkOrder(workOrderLine.getWorkOrder().getID(), 
					workOrderLine.getWorkOrder().getOrigin());
		} 
		// One quantity entry covers the whole location list.
		quantities.add(quantity);
		// Also covers a null list returned by getPickedLocationsForWorkOrder; the message is taken
		// from the session locale.
		if (stockRoomLocations == null || stockRoomLocations.isEmpty()) {	
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());			
			throw new ServerArchipelException(res.getString("msgNoLocations"), "");
		}
		ArrayList<UniqueItem> uniqueItemsReceived = new ArrayList<>();
		// Created items are returned through uniqueItemsReceived and then appended for processing.
		stockRoomService.receiveItemIntoStock(true, true, null, -1, 
				processingStockroomID, workOrderLine.getProduct().getID(), 
				workOrderLine.getSizeDefinition().getID(), qualityGradeID, 0, 
				0, reasonCodeID, false, -1, stockRoomLocations, quantities,
				false, null, null, null, null, 0, false,
				null, false, 0, 0, 0, transType, 0, false, null, -1, uniqueItemsReceived, referenceImmediateIssue, 
				false, null);
		uniqueItemsToProcess.addAll(uniqueItemsReceived);
	}

	private void loadPurchaseOrderLine(WorkOrderLine workOrderLine) throws ServerArchipelException {
		// Without a PO line nothing is loaded or locked, and later PO steps check for null.
		if (workOrderLine.getPurchaseOrderLine() == null) {
			return;
		}
		// Line and header are each loaded and then locked, the line before the header.
		pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
		pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());		
		pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
		pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());		
	}

}
