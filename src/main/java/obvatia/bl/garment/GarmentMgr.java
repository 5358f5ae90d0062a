/*
 * Each client request maps onto exactly one job object and is passed on with its arguments in the
 * same order, so the work itself happens in the job, not here. Most methods are marked
 * @AbsTransactional(doCommit = true); exportProductsToLeanLift and the three price lookups are
 * not. Where a job reports progress, the client's CallbackObject is usually wrapped in a
 * ProxyCallbackProgressListener, but generateWorkOrders, the three stock moves and
 * sendNewMuaWearerDetails hand it on unwrapped.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.CancelSDOLineProcessing;
import obvatia.dal.garment.GeneratePurchaseOrdersFromPurchaseRequisitions;
import obvatia.dal.garment.StockRoomProcessor;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTONewWearerForMUA;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.dto.garment.DTOWoGeneration;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the garment jobs for the clients: each method makes the job's bean
 * inside the call and hands it the client's arguments.
 */
@Service
@Scope("prototype")
public class GarmentMgr extends GenericManager implements IGarmentMgr {

	@Override
	@AbsTransactional(doCommit = true)
	public void exportFlagAsSend(CallbackObject pl, int interfaceType, long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException {
		// The uploader comes from GarmentDispenserUploaderFactory by interfaceType rather than
		// from Main.getBean; customerID and the dispenser code range go through unchanged.
		GarmentDispenserUploaderFactory.getInstance().getGDInterface(interfaceType)
			.exportFlagAsSend(new ProxyCallbackProgressListener(pl), customerID, minGDCode, maxGDCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public WorkOrderGenerationResult generateWorkOrders(CallbackObject pl, Wearer wearer, int onlyMaxInv, DTOWoReplacement dto,
			DTOWoGeneration dtoGen) throws ServerArchipelException {
		// Passes null as the fourth argument of WorkOrderGenerator.generateWorkOrders, a slot
		// clients cannot fill through this facade, and returns its result unchanged.
		return Main.getBean(WorkOrderGenerator.class).generateWorkOrders(pl, wearer, onlyMaxInv, null, dto, dtoGen);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void approveWorkOrders(CallbackObject pl, ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, long startRentDate,
			ReasonCode reasonCode, boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode)
			throws ServerArchipelException {
		// All ten arguments go to ApproveWorkOrders in the same order; startRentDate is passed as
		// the long it arrives as.
		Main.getBean(ApproveWorkOrders.class).approveWorkOrders(new ProxyCallbackProgressListener(pl), workOrders, deliverFrom, startRent,
				startRentDate, reasonCode, salesPriceDefined, discount, generatePO, skipReasonCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cancelSDOLines(List<DTOWorkOrderLineApproval> sdoLines) throws ServerArchipelException {
		// Takes no progress callback; the list goes to CancelSDOLineProcessing as given.
		Main.getBean(CancelSDOLineProcessing.class).cancelSDOLines(sdoLines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID,
			boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException {
		// Forwards all 22 client arguments in order and appends false as a last argument that
		// clients cannot set here; the job's result list is returned as is.
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID,
				stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations,
				quantities, isTemporaryID, labelLayout, supplierID, recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock,
				lotNumber, supplierDelNoteNumber, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveStock(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned,
			long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock,
			long changeCustomerNo, long reasonCodeID, boolean testRun) throws ServerArchipelException {
		// Every range bound and flag, testRun included, goes to the IMoveStockProcess bean
		// unchanged and in order.
		Main.getBean(IMoveStockProcess.class).moveStock(progress, minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode, maxProductCode,
				minSizeCode, maxSizeCode, stockType, stockGrade, bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated,
				bChangeStockCustOwned, bGeneralStock, changeCustomerNo, reasonCodeID, testRun);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveCWSStock(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated,
			boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toStockRoomLocationID, boolean overflowLocation,
			boolean changeGrade, QualityGrade newQualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs,
			ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor)
			throws ServerArchipelException {
		// Same IMoveStockProcess bean as moveStock; the unique item IDs and non-unique items
		// arrive as raw ArrayLists and are passed on that way.
		Main.getBean(IMoveStockProcess.class).moveCWSStock(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode,
				minSizeCode, maxSizeCode, stockGradeType, stockType, stockCustomerRelated, stockCustomerOwned, bGeneralStock, stockRelatedCustomerID,
				toStockRoomLocationID, overflowLocation, changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems,
				isFromLocTypeService, isToLocTypeService, calledFromCheckInMonitor);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList moveStockQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs,
			boolean isFromLocTypeService) throws ServerArchipelException {
		// Returns the IMoveStockProcess result list as is.
		return Main.getBean(IMoveStockProcess.class).moveStockQuickScan(progress, fromStockRoomLocationID, reasonCodeID, uniqueItemsIDs,
				isFromLocTypeService);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processCorrection(DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines)
			throws ServerArchipelException {
		// The correction lines and quantity go to CorrectReceivedQtyFromSDOProcessing unchanged.
		Main.getBean(CorrectReceivedQtyFromSDOProcessing.class).processCorrection(dto, reasonCodeID, qtyToCorrect, lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList,
			boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException {
		// Returns the purchase orders built by GeneratePurchaseOrdersFromPurchaseRequisitions
		// without touching them.
		return Main.getBean(GeneratePurchaseOrdersFromPurchaseRequisitions.class).generatePurchaseOrdersFromPRequisions(preqList,
				allowCombinationOfPurchaseCategories);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void fillStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		// The client-facing name differs from the job's: it calls StockRoomProcessor.fillTable
		// with the same two arguments.
		Main.getBean(StockRoomProcessor.class).fillTable(isNew, stockRoomID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportOrdersToRedKapVFast(CallbackObject pl, ArrayList pos, String exportPath) throws ServerArchipelException {
		// A null pl stays null instead of being wrapped, so ExportToRedKapVFast gets no listener
		// in that case.
		Main.getBean(ExportToRedKapVFast.class).exportOrders(pl != null ? new ProxyCallbackProgressListener(pl) : null, pos, exportPath);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportPurchaseOrderToKardexShuttle(PurchaseOrderHeader po) throws ServerArchipelException {
		// The single purchase order goes to ExportKardexShuttle as given.
		Main.getBean(ExportKardexShuttle.class).exportPurchaseOrder(po);
	}

	@Override
	public void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		// Unlike most methods here it has no @AbsTransactional annotation; the flag goes to
		// LeanLiftProcedures.exportProducts as given.
		Main.getBean(LeanLiftProcedures.class).exportProducts(hasKARDEXSHUTTLE);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportLCTTransactions(CallbackObject pl, long packingNoteID) throws ServerArchipelException {
		// The job takes its input through setters, so the packing note and the listener must be
		// set before export() runs, because export() takes no arguments.
		ExportLCTTransactions export = Main.getBean(ExportLCTTransactions.class);
		export.setPackingNoteIDToExport(packingNoteID);
		// With pl null, setProxyPL is skipped and the bean keeps whatever listener it already
		// holds.
		if (pl != null) {
			export.setProxyPL(new ProxyCallbackProgressListener(pl));
		}
		export.export();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendNewMuaWearerDetails(List<DTONewWearerForMUA> wearers, CallbackObject co, int welcomeMethod) throws ServerArchipelException {
		SendNewMuaWearerDetails send = Main.getBean(SendNewMuaWearerDetails.class);
		// initialize must come before startExport, which takes no arguments; the callback is
		// handed over unwrapped.
		send.initialize(wearers, co, welcomeMethod);
		send.startExport();
	}

	@Override
	public List getAllPricesForContract(long parentID, int priceType, int category) throws ServerArchipelException {
		// This and the two lookups below go to PricesHelper and, like exportProductsToLeanLift,
		// carry no @AbsTransactional annotation; the raw List is returned as is.
		return Main.getBean(PricesHelper.class).getAllPricesForContract(parentID, priceType, category);
	}

	@Override
	public List getAllPricesForLabelLayout(long parentID, List<Integer> types) throws ServerArchipelException {
		return Main.getBean(PricesHelper.class).getAllPricesForLabelLayout(parentID, types);
	}

	@Override
	public IPOPrice getActualPriceForLabelLayout(long parentID, int type1, int type2) throws ServerArchipelException {
		// Returns the single IPOPrice that PricesHelper picks from parentID and the two type
		// numbers, unchanged.
		return Main.getBean(PricesHelper.class).getActualPriceForLabelLayout(parentID, type1, type2);
	}
}
