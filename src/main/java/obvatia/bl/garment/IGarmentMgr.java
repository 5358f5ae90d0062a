package obvatia.bl.garment;

import obvatia.callback.CallbackObject;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTONewWearerForMUA;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.dto.garment.DTOWoGeneration;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's start of the garment jobs (wearers, work orders, stock, purchase orders, dispensers).
 */
public interface IGarmentMgr {

	/** Marks the customer's dispenser transactions of the dispenser code range as sent. */
	public void exportFlagAsSend(CallbackObject pl, int interfaceType, long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException;

	/** Generates the work orders of the wearer. */
	public WorkOrderGenerationResult generateWorkOrders(CallbackObject pl, Wearer wearer, int onlyMaxInv, DTOWoReplacement dto,
			DTOWoGeneration dtoGen) throws ServerArchipelException;

	/** Approves the work orders. */
	public void approveWorkOrders(CallbackObject pl, ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, long startRentDate,
			ReasonCode reasonCode, boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode)
			throws ServerArchipelException;

	/** Cancels the stock-delivery-order lines. */
	public void cancelSDOLines(List<DTOWorkOrderLineApproval> sdoLines) throws ServerArchipelException;

	/** Receives purchase-order items into stock; the labels to print come back. */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID,
			boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException;

	/**
	 * Moves the stock of a location (of products and sizes in code ranges, a stock type and
	 * grade, an owner) to a location of another or the same stockroom, or only checks it (testRun).
	 */
	public void moveStock(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned,
			long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock,
			long changeCustomerNo, long reasonCodeID, boolean testRun) throws ServerArchipelException;

	/** Moves the stock of a stockroom location (CWS) to another location. */
	public void moveCWSStock(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode,
			String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated,
			boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toStockRoomLocationID, boolean overflowLocation,
			boolean changeGrade, QualityGrade newQualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs,
			ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor)
			throws ServerArchipelException;

	/** Moves the scanned unique items of a location to the location of their quick scan receipt; the items moved come back. */
	public ArrayList moveStockQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs,
			boolean isFromLocTypeService) throws ServerArchipelException;

	/** Corrects the quantity received from a stock delivery order. */
	public void processCorrection(DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines)
			throws ServerArchipelException;

	/** Makes purchase orders of the purchase requisitions. */
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList,
			boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException;

	/** The stock room's stock labels of the new (isNew) or used stock products it holds, each committed on its own. */
	public void fillStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	/** The Red Kap VFast / web ordering files of the purchase orders. */
	public void exportOrdersToRedKapVFast(CallbackObject pl, ArrayList pos, String exportPath) throws ServerArchipelException;

	/** The Kardex Shuttle file of the purchase order's open lines. */
	public void exportPurchaseOrderToKardexShuttle(PurchaseOrderHeader po) throws ServerArchipelException;

	/** The LeanLift (or Kardex Shuttle) product file. */
	public void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE) throws ServerArchipelException;

	/** The LCT transactions of the delivery note. */
	public void exportLCTTransactions(CallbackObject pl, long packingNoteID) throws ServerArchipelException;

	/** Welcome e-mails (or the CSV file) of new My-Uniform-Assistant wearers. */
	public void sendNewMuaWearerDetails(List<DTONewWearerForMUA> wearers, CallbackObject co, int welcomeMethod) throws ServerArchipelException;

	/** The prices of a contract. */
	public List getAllPricesForContract(long parentID, int priceType, int category) throws ServerArchipelException;

	/** The customer's label layout prices of the label types. */
	public List getAllPricesForLabelLayout(long parentID, List<Integer> types) throws ServerArchipelException;

	/** The customer's label layout price valid today. */
	public IPOPrice getActualPriceForLabelLayout(long parentID, int type1, int type2) throws ServerArchipelException;
}
