/*
 * Records the issue of one unique garment from stock against a work order line by writing a chain
 * of records through the data-access fields. The public issue method first loads the item, the
 * work order and its line, and the wearer employment with its distribution point, department and
 * customer. It then picks a wearer inventory entry and calls the helpers in a fixed order: GD
 * transaction, scan, status change, line fill count, issue history, budget, web service
 * transaction and sales history. Two flags are read once after construction, and they steer the
 * route and budget steps. The helpers also read the current session from AppServer.
 */
package obvatia.bl.wof;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.bl.webservices.wof.WOFErrorCodes;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class WOFRelatedInfoProcessing implements MethodObject {

	/**
	 * Read from the SCANBYROUTE setting, and false when that setting cannot be read; it is used
	 * only in createUniqueItemScan to decide whether a route is attached.
	 */
	private boolean scanByRoute;
	/**
	 * Set when the WEARERGARMENTSBUDGET module is present; the budget is updated only when this
	 * flag and the customer's own budget flag are both true.
	 */
	private boolean hasWearerGarmentsBudget;

	private IPDGDTransaction pdGDTransaction;
	private IPDScan pdScan;
	private IPDIssueHistory pdIssueHistory;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDProduct pdProduct;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDCustomer pdCustomer;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDUniqueItem pdUniqueItem;
	private IPDWebServiceTransaction pdWebServiceTransaction;
	private IPDStatus pdStatus;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDReasonCode pdReasonCode;

	/**
	 * Runs once after the bean is built, so both flags are fixed for this instance. A failed
	 * setting read falls back to false instead of failing bean creation.
	 */
	@PostConstruct
	private void initialize() {
		hasWearerGarmentsBudget = AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET);
		try {
			scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
		} catch (ServerArchipelException ex) {
			scanByRoute = false;
		}
	}

	/**
	 * Writes a GD transaction only when the employment has a garment dispenser; otherwise it does
	 * nothing. The status comes from GD code 10 in the session locale. The legacy size code is
	 * stored on the item's size definition before the transaction is built from the item, and the
	 * wearer fields are added afterwards.
	 */
	public void createGDTransactionForIssueGarmentFromStock(WearerInventory wearerInventory,
			WearerEmployment wearerEmployment, UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		if (wearerEmployment.getGarmentDispenser() != null) {
			long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10",
					AppServer.getCurrentSession().getLocale());
			// setting the legacy size code of the SIZEDEFINITION
			if (uniqueItem.getSizeDefinition() != null) {
				String sizeDefinitionLegacySizeCode = (String) HelperService.getObjectByCode("SIZEDEFINITION", "LEGACYSIZECODE",
						1, new String[] { "SIZEDEFINITION_ID" },
						new Long[] { uniqueItem.getSizeDefinition().getID() });
				uniqueItem.getSizeDefinition().setLegacySizeCode(sizeDefinitionLegacySizeCode);
			}
			GDTransaction gdTransaction = uniqueItem.makeGDTransactionForIssue(gdTransactionStatusID);
			gdTransaction.setPersonalizedItem(wearerInventory.isPersonalizedGarment());
			gdTransaction.setDummyForPool(wearerEmployment.getWearer().isDummyForPool());
			gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
			gdTransaction.setAdminNr(wearerEmployment.getWearer().getCustomerEmployeeNumber());
			gdTransaction.setWearerName(wearerEmployment.getWearer().getFullName());
			gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
			pdGDTransaction.create(gdTransaction);
		}
	}

	/**
	 * Builds and stores a scan for the item. pdStatus.load fills the item's status first, so its
	 * code is available for choosing the transaction type, which also depends on whether
	 * workOrderID is -1 (no work order). A route is attached only when the setting is on and the
	 * route is non-null with an ID above 0; the issue method passes null, so its scans never carry
	 * a route.
	 */
	public Scan createUniqueItemScan(UniqueItemNonPool uniqueItem, long workOrderID, Route route)
			throws ServerArchipelException {
		ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
		scanProcesses.initialize(null);
		pdStatus.load(uniqueItem.getStatus());
		long transactionTypeID = scanProcesses.getTransactionTypeID(false, workOrderID == -1L, uniqueItem.getStatus().getCode());
		Scan scan = uniqueItem.makeScan(AppServer.getCurrentSession().toUserSession(), transactionTypeID);
		if (scanByRoute && route != null && route.getID() > 0L) {
			scan.setRoute(route);
		}
		scan.setScanTimestamp(Timestamp.valueOf(LocalDateTime.now().plusSeconds(1L)));
		pdScan.create(scan);
		return scan;
	}

	/**
	 * Builds and stores the issue history. The issue date is today only when the item's status ID
	 * equals UI 20 in the default locale, and null otherwise. Issue status 0 becomes 1 only for a
	 * flat-rate customer whose employment already had an issue. A work order ID of -1 leaves the
	 * work order null.
	 */
	public IssueHistory createIssueHistoryForIssueGarmentFromStock(
			InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO, UniqueItemNonPool uniqueItem,
			StockRoom stockRoom) throws ServerArchipelException {
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		IssueHistory issueHistory = uniqueItem.makeIssueHistory(AppServer.getCurrentSession().toUserSession(),
				uniqueItem.getStatus().getID() == AppServer.getInstance().getStatusID("UI", "20", Locale.getDefault())
						? java.sql.Date.valueOf(LocalDate.now()) : null,
				uniqueItem.getCustomer(), infoDataForIssueGarmentFromStockDTO.getQualityGrade().getID(),
				infoDataForIssueGarmentFromStockDTO.isItemFreeOfCharge());

		// issue status 0 is switched to 1 under the conditions below
		if (issueHistory.getIssueStatus() == 0) {
			// if the customer is charged at a flat rate
			if (infoDataForIssueGarmentFromStockDTO.getWearerEmployment().getDistributionPoint().getDepartment()
					.getCustomer().isFlatRatedTypeCharge()) {
				// if this is not the first issue for the wearer employment
				if (!scanProcedures.isFirstIssuePerEmployment(infoDataForIssueGarmentFromStockDTO.getWearerEmployment().getID())) {
					issueHistory.setIssueStatus(1);
				}
			}
		}
		issueHistory.setWearerEmployment(infoDataForIssueGarmentFromStockDTO.getWearerEmployment());
		issueHistory.setDistributionPoint(infoDataForIssueGarmentFromStockDTO.getWearerEmployment().getDistributionPoint());
		issueHistory.setStockRoom(stockRoom);
		// a work order id of -1 means no work order
		issueHistory.setWorkOrder(
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getID() != -1L
						? new WorkOrder(
								infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getID())
						: null);
		// The invoiced business unit is looked up only when the history has a customer; without
		// one, it stays as makeIssueHistory left it.
		if (issueHistory.getCustomer() != null) {
			issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(),
					issueHistory.getProduct().getID(), true, false));
		}
		scanProcedures.setIssueHistoryExchangeChargeStatus(issueHistory,
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getID(),
				infoDataForIssueGarmentFromStockDTO.getWearerEmployment());

		// set original grade from STOCKRESERVATIONPERGRADE
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null) {
			// The fixed info is reloaded when no location is present, so that a location stored
			// for the item can still be used for the reservation lookup below.
			pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		}
		// srg is null when the item has no stock room location, which leaves the original grade
		// and the stock definition null.
		final StockReservationPerGrade srg = getStockReservationPerGrade(
				infoDataForIssueGarmentFromStockDTO.getCustomerRelated(),
				infoDataForIssueGarmentFromStockDTO.getQualityGrade(), uniqueItem, stockRoom,
				uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
		issueHistory.setOriginalGrade(srg != null ? srg.getQualityGrade() : null);
		issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
		issueHistory.setStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
		// Only stock type 1 marks the history as coming from non-unique stock.
		issueHistory.setFromNonUniqueStock(infoDataForIssueGarmentFromStockDTO.getStockType() == 1);
		pdIssueHistory.create(issueHistory);
		return issueHistory;
	}

	/**
	 * Finds the reservation row for the item's product, size and ownership. The stock room is the
	 * one passed in, falling back to the location's own room; the customer is -1 when there is
	 * none. The grade is the item's fixed grade, falling back to the given grade. The result is
	 * null whenever srl is null, without any lookup.
	 */
	private StockReservationPerGrade getStockReservationPerGrade(Customer customerRelated, QualityGrade qualityGrade,
			UniqueItemNonPool uniqueItem, StockRoom stockRoom, StockRoomLocation srl) throws ServerArchipelException {
		StockReservationPerGrade srg = null;
		if (srl != null) {
			srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
					stockRoom != null ? stockRoom.getID() : srl.getStockRoom().getID(), 
					uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(), 
					uniqueItem.isCustomerOwned(),
					customerRelated == null ? -1L : customerRelated.getID(),
					uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null 
							? uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() 
									: qualityGrade.getID());
		}
		return srg;
	}

	/**
	 * Updates the wearer's garment budget only when the module and the customer's budget flag are
	 * both on. The actual budget is read with today as both date bounds, and its entries 1 and 2
	 * are narrowed to int. The issue method always passes quantity 1.
	 */
	public void updateWearerGarmentBudgetForIssue(long wearerEmploymentID, WorkOrderLine workOrderLine,
			long workOrderNumber, long customerId,
			int quantity) throws ServerArchipelException {
		if (hasWearerGarmentsBudget && pdCustomer.isWearerGarmentBudget(customerId)) {
			long wearerActBudget[] = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, java.sql.Date.valueOf(LocalDate.now()), java.sql.Date.valueOf(LocalDate.now()));
			pdWearerBudgetTransaction.updateBudgetForIssue(wearerEmploymentID, workOrderLine.getProduct().getID(),
					workOrderNumber, workOrderLine.getWearerGarmentBudgetValue(), (int) wearerActBudget[1], (int) wearerActBudget[2], quantity, true);
		}
	}

	/**
	 * Returns null when the item has no stock room location. Otherwise the location is loaded
	 * first, so its stock room is filled before it is returned.
	 */
	public StockRoom getUniqueItemStockRoom(UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		StockRoom stockRoom = null;
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
			pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
			stockRoom = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom();
		}
		return stockRoom;
	}

	/**
	 * Uses action "A" when the item is being created and "U" otherwise, then links the new
	 * transaction to the scan. The issue method passes false, so it always records "U".
	 */
	public void createWebServiceTransaction(UniqueItemNonPool uniqueItem, boolean createUniqueItem, long scanID)
			throws ServerArchipelException {
		long webServiceTransactionID = -1L;
		if (createUniqueItem) {
			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A",
					-1L);
		} else {
			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U",
					-1L);
		}
		pdWebServiceTransaction.updateScanID(webServiceTransactionID, scanID);
	}

	/**
	 * Does nothing when the item or its fixed info is null. The residual value is entry 1 of the
	 * list from determineResidualValue, computed at today's date. Status is 1 for a customer-owned
	 * item and 0 otherwise, and the related-customer flag is true only when customerRelated is
	 * non-null.
	 */
	public void createGarmentSalesHistory(WearerEmployment wearerEmployment, Customer customerRelated,
			boolean isUniqueItemCOG, QualityGrade requestedGrade, UniqueItemNonPool uniqueItem,
			WorkOrderLine workOrderLine, StockRoom stockRoom) throws ServerArchipelException {
		if (uniqueItem != null && uniqueItem.getUniqueItemFixedInfo() != null) {
			double resValue = 0D;
			ArrayList normValueAndResValue = Main.getBean(ScanProcedures.class)
					.determineResidualValue(uniqueItem, java.sql.Date.valueOf(LocalDate.now()));
			resValue = (Double) normValueAndResValue.get(1);
			final int status = isUniqueItemCOG ? 1 : 0;

			Main.getBean(ScanProcedures.class).createGarmentSalesHistory(uniqueItem, uniqueItem.getCustomer(),
					wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.getDistributionPoint(),
					wearerEmployment, uniqueItem.getProduct(), uniqueItem.getSizeDefinition(), requestedGrade,
					customerRelated != null, 1, resValue, stockRoom, workOrderLine, status, workOrderLine.getReasonCode());
		}
	}

	/**
	 * The issue of a garment from unique stock on a work order line, once
	 * WorkOrderFulfillmentValidator accepted its ID code for the line: the GD transaction, the
	 * scan, the issue history, the budget update, the web service transaction and the garment
	 * sales history, for the wearer employment of the work order and its wearer inventory of the
	 * line's product and size. The garment is issued free of charge when the line's reason code
	 * triggers the free-of-charge inventory (5). Answers the garment issued (CODE_OK).
	 */
	public UniqueItemIssueResponseDTO issueGarmentFromUniqueStock(long uniqueItemID, long workOrderLineID, long workOrderID)
			throws ServerArchipelException {
		// Both the item and its fixed info are loaded up front, because the grade, the location
		// and the stock room below are all read from the fixed info.
		UniqueItemNonPool uniqueItem = new UniqueItemNonPool(uniqueItemID);
		pdUniqueItem.loadInfo(uniqueItem);
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		WorkOrder workOrder = new WorkOrder(workOrderID);
		pdWorkOrder.loadInfo(workOrder);
		WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
		pdWorkOrderLine.loadInfo(workOrderLine);
		// The loaded work order is attached to the line because the issue history and budget steps
		// read the work order ID and number through it.
		workOrderLine.setWorkOrder(workOrder);

		// The wearer, distribution point, department and customer are each loaded in turn. The GD
		// step reads the wearer, the issue history reads the customer's flat-rate flag, and the
		// sales history reads the department.
		WearerEmployment wearerEmployment = pdWearerEmployment.getWearerEmploymentForWorkOrder(workOrderID);
		pdWearer.loadInfo(wearerEmployment.getWearer());
		pdDistributionPoint.loadInfo(wearerEmployment.getDistributionPoint());
		pdDepartment.loadInfo(wearerEmployment.getDistributionPoint().getDepartment());
		pdCustomer.loadInfo(wearerEmployment.getDistributionPoint().getDepartment().getCustomer());
		WearerInventory wearerInventory = null;
		// Inventory choice: the first entry for the line's product is taken, and a later entry
		// replaces it only when both sizes are set and equal. For example, with entries A(P,S1)
		// and B(P,S2) and a line for P in S2, B is chosen; for a line in S3, A stays. If no
		// product matches, no GD transaction is written.
		for (WearerInventory wi : pdWearerInventory.getInfoWearerInventory(wearerEmployment.getID())) {
			if (wi.getProduct().getID() == workOrderLine.getProduct().getID() && (wearerInventory == null
					|| workOrderLine.getSizeDefinition() != null && wi.getSizeDefinition() != null
							&& wi.getSizeDefinition().getID() == workOrderLine.getSizeDefinition().getID())) {
				wearerInventory = wi;
			}
		}

		InfoDataForIssueGarmentFromStockDTO info = new InfoDataForIssueGarmentFromStockDTO();
		info.setWearerEmployment(wearerEmployment);
		info.setWorkOrderLine(workOrderLine);
		info.setCustomerRelated(uniqueItem.getRelatedCustomer());
		// The item's own fixed grade wins, and the line's requested grade is used only when the
		// item has none.
		info.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null ? uniqueItem.getUniqueItemFixedInfo().getQualityGrade()
				: workOrderLine.getRequestedGrade());
		// A line without a reason code is never free of charge.
		info.setItemFreeOfCharge(workOrderLine.getReasonCode() != null && pdReasonCode.getInventoryTrigger(workOrderLine.getReasonCode().getID()) == 5);

		// The stock room is read before the item is changed, and the same room is then passed to
		// the history and sales steps.
		StockRoom stockRoom = getUniqueItemStockRoom(uniqueItem);
		if (wearerInventory != null) {
			createGDTransactionForIssueGarmentFromStock(wearerInventory, wearerEmployment, uniqueItem);
		}
		// The scan is created before the status change, so its transaction type is chosen from the
		// status the item had before the issue.
		Scan scan = createUniqueItemScan(uniqueItem, workOrderID, null);
		// the garment is issued (UI 20, as its issue history reads it) and fills a piece of the line
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		// The default locale is used, matching the lookup in the issue history, so the status IDs
		// compare equal there and the issue date is set to today.
		uniqueItem.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "20", Locale.getDefault())));
		uniqueItem.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		pdUniqueItem.storeInfo(uniqueItem);
		// Each call adds one to the filled quantity without comparing it to the ordered quantity.
		workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + 1);
		pdWorkOrderLine.storeInfo(workOrderLine);
		// This must follow the status change, because the issue history takes its issue date from
		// the UI 20 status.
		createIssueHistoryForIssueGarmentFromStock(info, uniqueItem, stockRoom);
		// The customer for the budget check comes from the work order, not from the employment's
		// department.
		updateWearerGarmentBudgetForIssue(wearerEmployment.getID(), workOrderLine, workOrder.getWorkOrderNumber(), workOrder.getCustomer().getID(), 1);
		createWebServiceTransaction(uniqueItem, false, scan.getID());
		createGarmentSalesHistory(wearerEmployment, info.getCustomerRelated(), uniqueItem.isCustomerOwned(), info.getQualityGrade(), uniqueItem,
				workOrderLine, stockRoom);

		UniqueItemIssueResponseDTO response = new UniqueItemIssueResponseDTO();
		// The result is CODE_OK whenever the method returns; any failure in the steps above leaves
		// as a ServerArchipelException instead.
		response.setErrorCode(WOFErrorCodes.CODE_OK.getErrorCode());
		response.setUniqueItemID(uniqueItemID);
		return response;
	}
}
