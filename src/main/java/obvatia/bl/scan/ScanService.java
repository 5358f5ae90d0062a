package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReceiveItemsInStockProcessing;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferHelper;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPickListPickingSequence;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListPickingSequence;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Services of the scanning: ID codes, stock updates of issued work-order lines, multi-read batches and
 * the UHF monitor.
 */
@Service
@Scope("prototype")
public class ScanService extends GenericService {

  private ScanProcedures scanProcedures;
  private IPDTransactionType pdTransactionType;
  private IPDMultiReadScanBatch pdMultiReadScanBatch;
  private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
  private IPDUniqueItem pdUniqueItem;
  private IPDWorkOrderLine pdWorkOrderLine;
  private IPDWorkOrder pdWorkOrder;
  private IPDStockQuantity pdStockQuantity;
  private IPDWorkstation pdWorkstation;
  private IPDStockTransferHeader pdStockTransferHeader;
  private IPDStockTransferLine pdStockTransferLine;
  private IPDStockTransferUniqueItem pdStockTransferUniqueItem;
  private IPDPickListPickingSequence pdPickListPickingSequence;
  private IPDPickListLineOrigin pdPickListLineOrigin;

  /**
   * Registers an item that a UHF concentrator read in the sub-batch of the multi-read batch (its ID code, read
   * now). The concentrator's call gives no way to report a failure, so a failure to store it is thrown on
   * unchecked and the registration of the concentrator's items is rolled back.
   */
  public void createMultiReadScanBatchUnattended(long batchID, int subBatchNr, UniqueItemDTO item) {
    createMultiReadScanBatchContent(batchID, subBatchNr, item.getIdCode());
  }

  private void createMultiReadScanBatchContent(long batchID, int subBatchNr, String idCode) {
    MultiReadScanBatchContents contents = new MultiReadScanBatchContents();
    contents.setMultiReadScanBatch(new MultiReadScanBatch(batchID));
    contents.setSubBatchNumber(subBatchNr);
    contents.setIDCode(idCode);
    try {
      pdMultiReadScanBatchContents.create(contents);
    } catch (ServerArchipelException e) {
      // The original exception stays attached as the cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Puts under the transaction type the plant's workstations that read items with it (their multi-read transaction
   * type), each with its reads per hour and the minutes since its last read, over the last hours of the plant's
   * UHF monitor graph window (UHFMONITORGRAPHTIMEWINDOW).
   */
  public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType,List<MonitorWorkstationDTO>> map, TransactionType tt, long plantID)
      throws ServerArchipelException {
    List<Workstation> workstations = pdWorkstation.getWorkstationsByMultiReadTransactionType(plantID, tt.getID());
    long end = System.currentTimeMillis();
    // The window setting is in hours, taken as long milliseconds. For example, a setting of 24
    // puts start 86,400,000 ms before now.
    long start = end - AppServer.getInstance().getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW") * 3600_000L;
    Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphValues = pdWorkstation.getUnattendedWorkstationScannedGraphValues(workstations, start, end);
    Map<Workstation, Integer> lastScans = pdWorkstation.getTimeLastScanUhfMonitorStandardScan(workstations, start, end);
    List<MonitorWorkstationDTO> dtos = new ArrayList<>();
    for (Workstation ws : workstations)
      dtos.add(new MonitorWorkstationDTO(ws, graphValues.get(ws), lastScans.get(ws)));
    map.put(tt, dtos);
  }

  /**
   * The unattended multi-read procedure of a sub-batch: each ID code read in it that names a unique item of
   * the batch's business unit gets a scan of the transaction type that multi-reads make at the batch's
   * workstation, and its last scan moment. Returns 0, or 1 when the workstation has no multi-read
   * transaction type (nothing is scanned); ID codes of no unique item are passed over.
   */
  public int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException {
    long transactionTypeID = pdMultiReadScanBatch.getMultiReadTransactionTypeID(batch);
    // Returns before the batch is loaded, so no item of the sub-batch is scanned.
    if (transactionTypeID <= 0)
      return 1;
    MultiReadScanBatch multiReadScanBatch = new MultiReadScanBatch(batch);
    pdMultiReadScanBatch.load(multiReadScanBatch);
    // -1 is passed as the business unit when the batch has none.
    long businessUnitID = multiReadScanBatch.getBusinessUnit() != null ? multiReadScanBatch.getBusinessUnit().getID() : -1;
    for (String idCode : pdMultiReadScanBatchContents.getIDCodesOfSubBatch(batch, subatch)) {
      UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode);
      // ID codes that name no unique item are skipped without error.
      if (uniqueItem == null || uniqueItem.getID() <= 0)
        continue;
      // Unattended: the scan has no user session. The item's last scan moment takes the scan's own
      // timestamp so the two agree.
      Scan scan = uniqueItem.makeScan(null, transactionTypeID);
      uniqueItem.setLastScanDate(scan.getScanTimestamp());
      genericStore(uniqueItem);
      genericCreate(scan);
    }
    return 0;
  }

  /**
   * A new ID code of the kind idCodeType (1 garment, 6 OR pack, ...): the kind followed by the next
   * number of the sequence SEQ_GENERATEDIDCODE<kind>, 10 characters in all, unique over all kinds.
   */
  public String generateIdCode(int idCodeType) throws ServerArchipelException {
    long next = pdTransactionType.getSequenceNextVal("SEQ_GENERATEDIDCODE" + idCodeType);
    String number = String.valueOf(next);
    StringBuilder code = new StringBuilder().append(idCodeType);
    // Pads the number to 9 digits behind the kind. For example, kind 1 with next value 42 gives
    // "1000000042". A two-digit kind, or a number of more than 9 digits, makes the code longer
    // than 10.
    for (int i = number.length(); i < 9; i++)
      code.append('0');
    return code.append(number).toString();
  }

  /** The scan procedures of this service (a prototype bean of its own). */
  public ScanProcedures getScanProcedures() {
    return scanProcedures;
  }

  /**
   * Books quantity pieces of the work-order line workOrderLineID (of work order workOrderID) out of stock: out of the stock (customer-owned:
   * customerOwned) of the line's product and size of grade qualityGradeID in the work order's processing stock room, with reason reasonCodeID; unless
   * the pieces were taken from their locations when they were picked (takeFromLocations false) or are issued on a pick list (fromPLBasedIssue:
   * createStockCorrectionsForPL takes them from the locations picked), they leave the locations that hold them. Each
   * transaction is linked to the work-order line, and to the purchase-order line purchaseOrderLineID (with the
   * reference) when the issue receives a purchase order (calledFromReceiveItemsFromPO). Without such a stock nothing is booked.
   */
  public void updateNonUniqueStockWO(int quantity, long workOrderLineID, long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID, boolean takeFromLocations, int value8, long qualityGradeID, boolean fromPLBasedIssue, String reference)
      throws ServerArchipelException {
    WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
    pdWorkOrderLine.loadInfo(workOrderLine);
    WorkOrder workOrder = new WorkOrder(workOrderID);
    pdWorkOrder.loadInfo(workOrder);
    // Without a processing stock room or a product, nothing is booked.
    if (workOrder.getProcessingStockRoom() == null || workOrderLine.getProduct() == null)
      return;
    StockRoomService stockRoomService = Main.getBean(StockRoomService.class);
    StockReservationPerGrade srg = stockRoomService.findStockReservationPerGrade(workOrder.getProcessingStockRoom().getID(), workOrderLine.getProduct().getID(),
        workOrderLine.getSizeDefinition() != null ? workOrderLine.getSizeDefinition().getID() : -1, qualityGradeID, customerOwned);
    if (srg == null || srg.getID() <= 0)
      return;
    // Locations give pieces only with takeFromLocations on an issue not on a pick list. The
    // purchase-order line is passed only when receiving a purchase order.
    issueNonUniqueStock(stockRoomService, srg.getID(), quantity, reasonCodeID, customerOwned, takeFromLocations && !fromPLBasedIssue, workOrderLineID, calledFromReceiveItemsFromPO ? purchaseOrderLineID : -1, reference);
  }

  /**
   * Takes quantity pieces out of the grade reservation srgID: its non-unique quantity goes down and, with
   * fromLocations, the locations that hold them give them (the fullest first, each with a transaction of the issue from
   * stock, 50), otherwise one transaction of the issue of picked pieces (409) is booked.
   */
  private void issueNonUniqueStock(StockRoomService stockRoomService, long srgID, int quantity, long reasonCodeID, boolean customerOwned, boolean fromLocations,
      long workOrderLineID, long purchaseOrderLineID, String reference) throws ServerArchipelException {
    // The reservation's non-unique quantity goes down by the full quantity before any location is
    // looked at.
    pdWorkOrderLine.updateByAddingToColumn("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", srgID, "QTYNONUNIQUE", -quantity);
    Date today = new Date(System.currentTimeMillis());
    Timestamp now = new Timestamp(today.getTime());
    if (!fromLocations) {
      // Without locations a single transaction of type 409 books -quantity, with no location.
      bookIssue(stockRoomService, srgID, reasonCodeID, -quantity, false, 409L, customerOwned, today, now, -1, -1, workOrderLineID, purchaseOrderLineID, reference);
      return;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("stockReservationPerGrade", SelectionCriteria.EQUAL, Long.valueOf(srgID), SelectionCriteria.AND);
    List<StockQuantity> quantities = new ArrayList<>(pdStockQuantity.getCollection(sc));
    // Fullest location first. For example, with 10 pieces wanted and locations holding 5, 2 and 8,
    // the 8 go first, then 2 of the 5.
    quantities.sort((a, b) -> Long.compare(b.getQtyNonUnique(), a.getQtyNonUnique()));
    int rest = quantity;
    for (StockQuantity sq : quantities) {
      // Once rest reaches 0 the remaining locations are passed over. Empty locations and rows
      // without a location give nothing. When the locations hold fewer pieces than quantity, the
      // rest gets no transaction.
      if (rest <= 0 || sq.getQtyNonUnique() <= 0 || sq.getStockRoomLocation() == null)
        continue;
      int taken = (int) Math.min(rest, sq.getQtyNonUnique());
      stockRoomService.createOrStoreStockQuantity(srgID, sq.getStockRoomLocation().getID(), -taken, false);
      bookIssue(stockRoomService, srgID, reasonCodeID, -taken, false, 50L, customerOwned, today, now, sq.getStockRoomLocation().getID(), -1, workOrderLineID,
          purchaseOrderLineID, reference);
      rest -= taken;
    }
  }

  /** One stock transaction of an issue on the work-order line, linked to it and to the purchase-order line (above 0). */
  private void bookIssue(StockRoomService stockRoomService, long srgID, long reasonCodeID, int quantity, boolean forUnique, long transactionTypeID,
      boolean customerOwned, Date today, Timestamp now, long locationID, long uniqueItemID, long workOrderLineID, long purchaseOrderLineID, String reference)
      throws ServerArchipelException {
    long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, quantity, forUnique, transactionTypeID, customerOwned, today, now,
        locationID, -1, 0, -1L, null, 0, 0.0, uniqueItemID, purchaseOrderLineID, "");
    // The work-order link takes the positive quantity, while the stock transaction carries the
    // negative one.
    stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, workOrderLineID, Math.abs(quantity));
    if (purchaseOrderLineID > 0)
      stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, Math.abs(quantity), reference);
  }

  /**
   * As updateNonUniqueStockWO, out of the grade reservations that the work-order line reserved (reservations: each gives
   * the pieces it has ordered, until quantity pieces are taken); the ordered quantity of each goes down by what it gave.
   */
  public void updateNonUniqueStockWOAndReservations(int quantity, long workOrderLineID, long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID, ArrayList<StockReservationPerGrade> reservations, boolean takeFromLocations, int value9, boolean fromPLBasedIssue, String reference)
      throws ServerArchipelException {
    StockRoomService stockRoomService = Main.getBean(StockRoomService.class);
    int rest = quantity;
    for (StockReservationPerGrade srg : reservations) {
      // Each reservation gives at most what it has ordered. For example, with 5 wanted and
      // reservations that ordered 3 and 4, they give 3, then 2. Reservations with nothing ordered
      // are skipped.
      int taken = (int) Math.min(rest, srg.getQtyNonUniqueOrdered());
      if (taken <= 0)
        continue;
      // The ordered quantity goes down before the issue of those pieces is booked.
      pdWorkOrderLine.updateByAddingToColumn("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", srg.getID(), "QTYNONUNIQUEORDERED", -taken);
      issueNonUniqueStock(stockRoomService, srg.getID(), taken, reasonCodeID, customerOwned, takeFromLocations && !fromPLBasedIssue, workOrderLineID, calledFromReceiveItemsFromPO ? purchaseOrderLineID : -1, reference);
      rest -= taken;
    }
  }

  /**
   * The issue of quantity pieces of grade qualityGradeID on the work-order line ships them on the stock transfer of its work order (made
   * here, not accepted, when the order has none open): on the transfer line of the line's product and size, the grade and
   * the order's ownership (customer-owned for its customer, else the supplier's) of unique items (uniqueItemID, above 0) or of
   * quantities, made when missing, whose shipped quantity goes up; a unique item is listed on the transfer by its ID code
   * (uiPrimaryID) to be accepted at the receipt. Returns the transfer's ID.
   */
  public long createOrStoreStockTransferObjects(WorkOrderLine workOrderLine, long qualityGradeID, String uiPrimaryID, int quantity, long uniqueItemID, ArrayList<StockReservationPerGrade> reservations,
      boolean issueFromBackOrders) throws ServerArchipelException {
    WorkOrder workOrder = workOrderLine.getWorkOrder();
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("STOCKDELIVERYWORKORDER_ID", SelectionCriteria.EQUAL, Long.valueOf(workOrder.getID()), SelectionCriteria.AND);
    // Only an open (ACCEPTED = 'N') transfer of this work order is reused. When several are open,
    // the first row returned is used.
    Object headerID = pdStockTransferUniqueItem.selectOneColumnGeneric("select STOCKTRANSFERHEADER_ID from STOCKTRANSFERHEADER where ACCEPTED = 'N'", sc);
    StockTransferHeader header = new StockTransferHeader(headerID != null ? ((Number) headerID).longValue() : 0);
    if (headerID == null) {
      pdStockTransferHeader.create(header);
      // The work-order link of a new header is written by column after create has given it its ID.
      pdStockTransferHeader.updateColumn("STOCKTRANSFERHEADER", "STOCKDELIVERYWORKORDER_ID", header.getID(), Long.valueOf(workOrder.getID()));
    }
    // Customer-owned only when the order is customer-owned and has a customer. Otherwise the line
    // is looked up with CUSTOMEROWNED 'N' and no customer.
    Long customerID = workOrder.isCustomerOwned() && workOrder.getCustomer() != null ? Long.valueOf(workOrder.getCustomer().getID()) : null;
    Object[][] columns = { { "STOCKTRANSFERHEADER_ID", Long.valueOf(header.getID()) }, { "PRODUCT_LINK_ID", Long.valueOf(workOrderLine.getProduct().getID()) },
        { "SIZEDEFINITION_LINK_ID", workOrderLine.getSizeDefinition() != null ? Long.valueOf(workOrderLine.getSizeDefinition().getID()) : null }, { "QUALITYGRADE_ID", Long.valueOf(qualityGradeID) },
        { "UNIQUELYCODED", Integer.valueOf(uniqueItemID > 0 ? UNIQUELY_CODED : 0) }, { "CUSTOMEROWNED", customerID != null ? "Y" : "N" }, { "CUSTOMER_LINK_ID", customerID } };
    sc = new SelectionCriteria();
    for (Object[] column : columns)
      sc.addCondition((String) column[0], column[1] != null ? SelectionCriteria.EQUAL : SelectionCriteria.IS_NULL, column[1], SelectionCriteria.AND);
    ArrayList<StockTransferLine> lines = pdStockTransferLine.getCollection(sc);
    StockTransferLine line = lines.isEmpty() ? new StockTransferLine() : lines.get(0);
    // The shipped quantity is raised before create or store, so a new line starts at quantity.
    line.setQtyShipped(line.getQtyShipped() + quantity);
    if (lines.isEmpty()) {
      pdStockTransferLine.create(line);
      // The key columns of a new line are written one by one after create.
      for (Object[] column : columns)
        pdStockTransferLine.updateColumn("STOCKTRANSFERLINE", (String) column[0], line.getID(), column[1]);
    } else {
      pdStockTransferLine.store(line);
    }
    if (uniqueItemID > 0) {
      StockTransferUniqueItem item = new StockTransferUniqueItem();
      item.setStockTransferHeader(header);
      item.setStockTransferLine(line);
      // The transfer item links the unique item by ID only. The ID code is stored alongside for
      // the receipt.
      item.setUniqueItemLink(new UniqueItemPool(uniqueItemID));
      item.setPrimaryId(uiPrimaryID);
      pdStockTransferUniqueItem.create(item);
    }
    return header.getID();
  }

  /** UNIQUELYCODED of a transfer line of unique items, as PDStockRoom.getTransitInOut reads it (0: of quantities). */
  static final int UNIQUELY_CODED = 2;

  /**
   * The stock side of an issue on a pick list (the issue itself books the pieces as picked, 409, without a location): the
   * quantity pieces were picked on the pick-list line from its locations (its picking sequence: the stock-room location
   * PICKLISTLOCATION_ID and the quantity picked there), and leave them here, the first picking line first. The stock is
   * that of grade qualityGradeID in the processing stock room stockRoomID of the product and size of the unique item as it was before the
   * issue (customer-owned as it was; its one piece of unique quantity, with modifications: fromModifiedStock), or else of the work-order line the
   * pick-list line was made from (not customer-owned, quantities). Each location gives at most what was picked there,
   * which goes down by what it gave, and books a correction out of it with reason reasonCodeID, of the type of the grade (1030
   * new, 1031 used, 1032 defect), document type 9, number reference and, with HTS stock transactions (hasHtsStockTransactions), prefix "C".
   * Returns the pieces corrected.
   */
  public long createStockCorrectionsForPL(PickListLine pickListLine, int quantity, long reasonCodeID, boolean hasHtsStockTransactions, UniqueItem uniqueItem, long stockRoomID, long qualityGradeID, boolean fromModifiedStock, int reference)
      throws ServerArchipelException {
    Product product;
    SizeDefinition size;
    if (uniqueItem != null) {
      product = uniqueItem.getProduct();
      size = uniqueItem.getSizeDefinition();
    } else {
      // Without a unique item the product and size come from the work-order line the pick-list
      // line was made from. With no such line, nothing is corrected.
      WorkOrderLine line = new WorkOrderLine(pdPickListLineOrigin.getWorkOrderLineID(pickListLine.getID()));
      if (line.getID() <= 0)
        return 0;
      pdWorkOrderLine.loadInfo(line);
      product = line.getProduct();
      size = line.getSizeDefinition();
    }
    // Quantity corrections are never customer-owned.
    boolean customerOwned = uniqueItem != null && uniqueItem.isCustomerOwned();
    StockRoomService stockRoomService = Main.getBean(StockRoomService.class);
    StockReservationPerGrade srg = product == null ? null
        : stockRoomService.findStockReservationPerGrade(stockRoomID, product.getID(), size != null ? size.getID() : -1, qualityGradeID, customerOwned);
    if (srg == null || srg.getID() <= 0)
      return 0;
    QualityGrade grade = genericLoadInfo(qualityGradeID, QualityGrade.class);
    // Any grade that is neither new nor defect books the used type 1031.
    long transactionTypeID = grade.isNewGarment() ? 1030L : !grade.isDefectItem() ? 1031L : 1032L;
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PICKLISTLINE_ID", SelectionCriteria.EQUAL, Long.valueOf(pickListLine.getID()), SelectionCriteria.AND);
    long time = System.currentTimeMillis();
    // A unique item corrects at most one piece, so only the first picking line with pieces picked
    // gives it.
    int pieces = uniqueItem != null ? Math.min(quantity, 1) : quantity;
    int rest = pieces;
    for (PickListPickingSequence picked : pdPickListPickingSequence.getCollection(sc)) {
      // Picking lines are used in the order the collection returns them. Each gives at most what
      // was picked there.
      int taken = Math.min(rest, picked.getQtyPicked());
      if (taken <= 0 || picked.getPickListLineLocation() == null)
        continue;
      long locationID = picked.getPickListLineLocation().getID();
      if (uniqueItem != null)
        takeUniqueFromLocation(srg.getID(), locationID, fromModifiedStock);
      else
        stockRoomService.createOrStoreStockQuantity(srg.getID(), locationID, -taken, false);
      // The picked quantity of the picking line goes down by what it gave.
      pdPickListPickingSequence.updateByAddingToColumn("PICKLISTPICKINGSEQUENCE", "PICKLISTPICKINGSEQUENCE_ID", picked.getID(), "QTYPICKED", -taken);
      StockTransaction correction = new StockTransaction(srg.getID(), new Date(time), reasonCodeID, transactionTypeID, uniqueItem != null, new Timestamp(time),
          locationID, -1, 9, reference, hasHtsStockTransactions ? "C" : null, grade.getStockValuationMethod(), 0.0, null, -taken);
      correction.setCustomerOwned(customerOwned);
      if (uniqueItem != null)
        correction.setUniqueItemLinkID(uniqueItem.getID());
      genericCreate(correction);
      rest -= taken;
    }
    // The pieces corrected: with 5 wanted and 3 and 1 picked, the result is 4.
    return pieces - rest;
  }

  /** One unique piece (with modifications: withModifications) of the grade reservation leaves the location. */
  private void takeUniqueFromLocation(long srgID, long locationID, boolean withModifications) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("stockReservationPerGrade", SelectionCriteria.EQUAL, Long.valueOf(srgID), SelectionCriteria.AND);
    sc.addCondition("stockRoomLocation", SelectionCriteria.EQUAL, Long.valueOf(locationID), SelectionCriteria.AND);
    List<StockQuantity> quantities = pdStockQuantity.getCollection(sc);
    // Without a stock quantity row for the reservation and location, nothing changes.
    if (quantities != null && !quantities.isEmpty()) {
      StockQuantity sq = quantities.get(0);
      if (withModifications)
        sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - 1);
      else
        sq.setQtyUnique(sq.getQtyUnique() - 1);
      pdStockQuantity.store(sq);
    }
  }

  /**
   * The quantity of the work-order line received from its purchase-order line and issued at once is booked as the
   * receipt of the purchase order books it: the reservations of grade qualityGradeID in the order's stock room and the line's
   * received quantity (a unique item with forUnique), then the order's status from its lines.
   */
  public void updateStockAndPurchaseOrderInfo(boolean forUnique, WorkOrderLine workOrderLine, int quantity, long qualityGradeID) throws ServerArchipelException {
    PurchaseOrderLine line = workOrderLine.getPurchaseOrderLine();
    PurchaseOrderHeader po = line.getPurchaseOrderHeader();
    ReceiveItemsInStockProcessing receipt = Main.getBean(ReceiveItemsInStockProcessing.class);
    ArrayList<Integer> quantities = new ArrayList<>();
    quantities.add(quantity);
    // The one quantity is passed as a list. Ownership follows the order's customer, and -1 stands
    // for no stock room, size, customer or supplier.
    receipt.updatePODetailsForReceiveItemIntoStockPO(quantities, forUnique, false, workOrderLine.getProduct().isRecordPassiveStock(), 0, po, line,
        po.getStockRoom() != null ? po.getStockRoom().getID() : -1, workOrderLine.getProduct().getID(),
        workOrderLine.getSizeDefinition() != null ? workOrderLine.getSizeDefinition().getID() : -1, qualityGradeID, po.getCustomer() != null,
        po.getCustomer() != null ? po.getCustomer().getID() : -1, po.getSupplier() != null ? po.getSupplier().getID() : -1);
    // The order's status is set only after the line details are booked.
    receipt.updatePOForReceiveItemIntoStockPO(po, 0);
  }

  /**
   * Books the scanned unique item issued on the work-order line workOrderLineID out of stock: the unique quantity (with
   * modifications: fromModifiedStock) of the stock it was in (its location, its product in the unfinished size sizeDefinition, its
   * grade itemQualityGradeID, the customer it was related to and whether it was customer-owned: customerOwned) goes down by one, with a stock
   * transaction of the issue on a work order (409) with reason reasonCodeID, linked to the work-order line and, when the issue
   * receives a purchase order (calledFromReceiveItemsFromPO), to the purchase-order line purchaseOrderLineID with the reference. An item not in a
   * location of a stock room is not booked; one issued on a pick list (fromPLBasedIssue) is booked without its location, which
   * createStockCorrectionsForPL takes from the locations picked.
   */
  public void updateUniqueStockWO(UniqueItem uniqueItem, SizeDefinition sizeDefinition, boolean fromModifiedStock, long itemQualityGradeID, long workOrderLineID, boolean customerOwned, Customer customer, long qualityGradeID, long workOrderID, boolean calledFromReceiveItemsFromPO, SubstituteProduct substituteProduct, long reasonCodeID, long purchaseOrderLineID, boolean flag13, Product product, boolean notLinkedToPickList, boolean fromPLBasedIssue, String reference)
      throws ServerArchipelException {
    long[] location = pdUniqueItem.getStockRoomLocationOfUniqueItem(uniqueItem.getID());
    // An item in no location is not booked. location[0] is taken as the stock-room location and
    // location[1] as the stock room.
    if (location == null)
      return;
    StockRoomService stockRoomService = Main.getBean(StockRoomService.class);
    long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(location[1], product.getID(), sizeDefinition != null ? sizeDefinition.getID() : -1,
        customer != null ? customer.getID() : -1, customerOwned, false);
    // The stock definition and the grade reservation are made when missing. Without either,
    // nothing is booked.
    long srgID = sdiID > 0 ? stockRoomService.createOrGetStockReservationPerGrade(sdiID, itemQualityGradeID, false) : -1;
    if (srgID <= 0)
      return;
    // On a pick-list issue the piece stays in its location here. The pick-list corrections take it
    // from the locations picked.
    if (!fromPLBasedIssue)
      takeUniqueFromLocation(srgID, location[0], fromModifiedStock);
    Date today = new Date(System.currentTimeMillis());
    // A location of -1 books a pick-list issue without a location.
    bookIssue(stockRoomService, srgID, reasonCodeID, -1, true, 409L, customerOwned, today, new Timestamp(today.getTime()), fromPLBasedIssue ? -1 : location[0], uniqueItem.getID(), workOrderLineID,
        calledFromReceiveItemsFromPO ? purchaseOrderLineID : -1, reference);
  }

  /**
   * A new ID code of the kind idCodeType for a business unit: the business unit's code followed by the
   * next number of the sequence SEQ_GENERATEDIDCODE<kind>_<business unit id>, or of the general sequence
   * of the kind when the business unit has none.
   */
  public String generateIdCodeBU(int idCodeType, long businessUnitID, String businessUnitCode) throws ServerArchipelException {
    String sequence = "SEQ_GENERATEDIDCODE" + idCodeType + "_" + businessUnitID;
    long next;
    try {
      // Any failure of the business unit's sequence falls back to the general sequence of the
      // kind. A failure there is thrown.
      next = pdTransactionType.getSequenceNextVal(sequence);
    } catch (ServerArchipelException e) {
      // the business unit has no sequence of its own yet: number from the general one of the kind
      next = pdTransactionType.getSequenceNextVal("SEQ_GENERATEDIDCODE" + idCodeType);
    }
    String code = businessUnitCode == null ? "" : businessUnitCode.trim();
    String number = String.valueOf(next);
    StringBuilder sb = new StringBuilder(code);
    // Pads so that code and number fill 10 characters. For example, code "AB" with number 7 gives
    // "AB00000007". A longer code or number is not cut.
    for (int i = code.length() + number.length(); i < 10; i++)
      sb.append('0');
    return sb.append(number).toString();
  }

  /** Registers a container tag that a UHF concentrator read in the sub-batch of the multi-read batch (by its ID code only). */
  public void createMultiReadScanBatchContentKnt(long batchID, int subBatchNr, String idCode) {
    createMultiReadScanBatchContent(batchID, subBatchNr, idCode);
  }

  /**
   * The issue of what an internal purchase order (pohID) received accepts it on the stock transfer of the order, as the
   * receipt of such an order does: the unique item by its primary ID (forUnique, not generated), else the quantity of the
   * product, size and grade on the transfer lines of the customer (customerID, -1 none), then on the supplier's lines.
   */
  public void updateStockTranferObjectsIssuePO(boolean forUnique, boolean isGenerate, String uiPrimaryID, long productID, long sizeDefinitionID,
      long qualityGradeID, long customerID, int quantity, long pohID) throws ServerArchipelException {
    ReceiveItemsInStockProcessing receipt = Main.getBean(ReceiveItemsInStockProcessing.class);
    PurchaseOrderLine line = new PurchaseOrderLine();
    line.setPurchaseOrderHeader(new PurchaseOrderHeader(pohID));
    // The transfer is found from the purchase order alone. The new line carries nothing but its
    // header.
    long stockTransferHeaderID = receipt.retrieveStockTransferHeaderID(line);
    Main.getBean(StockTransferHelper.class).updateTransferStock(quantity, customerID, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID,
        uiPrimaryID, forUnique, false, isGenerate, forUnique);
  }
}
