package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.dal.AbsTransactional;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Manager of the delivery notes for the clients (desktop, printing API): the delivery jobs that the
 * clients start, each made inside the call.
 */
@Service
@AbsTransactional
@Scope("prototype")
public class DeliveryMgr extends GenericManager implements IDeliveryMgr {

  /**
   * Data access for packing notes and bag tags; only the container count and the bag tag methods
   * use these directly.
   */
  private IPDPackingNote pdPackingNote;
  private IPDBagTag pdBagTag;

  /**
   * The number of containers linked to the delivery note (PACKINGNOTECONTAINER); a note without
   * containers counts as one, so one label or document is always printed.
   */
  public int getNumberOfContainersPerDeliveryNoteWithDefault1(long pnID) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PACKINGNOTE_ID", SelectionCriteria.EQUAL, pnID, SelectionCriteria.AND);
    // The always-true 0 = 0 lets the query end in WHERE, so the criteria's PACKINGNOTE_ID
    // condition can follow.
    Object count = pdPackingNote.selectOneColumnGeneric("select count(*) from PACKINGNOTECONTAINER where 0 = 0", sc);
    // A null result counts as 0; the cast through Number accepts whatever numeric type the driver
    // returns.
    int n = count == null ? 0 : ((Number) count).intValue();
    // Zero becomes 1: no linked containers gives 1, three give 3.
    return n > 0 ? n : 1;
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void exportStockCountScheduleToEasyMobiDik(CallbackObject progress, long customerID, String minStockCountSchedule,
      String maxStockCountSchedule, Date countDate) throws ServerArchipelException {
    // Each call fetches the job bean through Main.getBean at the time of the call, not from a
    // field set once.
    Main.getBean(EasyMobiDikImportExport.class).exportStockCountScheduleToEasyMobiDik(progress, customerID, minStockCountSchedule,
        maxStockCountSchedule, countDate);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public PackingNote createPackingNote(CallbackObject pl, boolean fromBatchDeliveryNote, String dialogCode,
      DeliveryNoteForDeliveryNoteGeneration po) throws ServerArchipelException {
    // initialize runs before create so the batch flag and dialog code are set when the note is
    // made.
    PackingNoteCreator creator = Main.getBean(PackingNoteCreator.class);
    creator.initialize(fromBatchDeliveryNote, dialogCode);
    // The client's CallbackObject is wrapped in a ProxyCallbackProgressListener here, as for the
    // truck-load and dispatch-card jobs; the other jobs get it unwrapped.
    return creator.create(new ProxyCallbackProgressListener(pl), po);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void updateColliAndLinkContainerToPN(PackingNote packNote, ContainersPerStop cp, boolean addExistingStickers) throws ServerArchipelException {
    Main.getBean(PackingNoteOperations.class).updateColliAndLinkContainerToPN(packNote, cp, addExistingStickers);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void updateColliAndLinkContainerToPN(PackingNote packNote) throws ServerArchipelException {
    Main.getBean(PackingNoteOperations.class).updateColliAndLinkContainerToPN(packNote);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public ConsignmentNote createAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
    return Main.getBean(ConsignmentNoteProcessing.class).createAndGetConsignmentNote(consNote);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public ConsignmentNote storeAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
    return Main.getBean(ConsignmentNoteProcessing.class).storeAndGetConsignmentNote(consNote);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void addPackingNoteForConsignmentNote(ConsignmentNote consignmentNote, Container container, DistributionPoint distributionPoint,
      long deliveryPointID, List<DTOProductForConsNote> products) throws ServerArchipelException {
    Main.getBean(ConsignmentNoteProcessing.class).addPackingNoteForConsignmentNote(consignmentNote, container, distributionPoint, deliveryPointID,
        products);
  }

  @Override
  public List<PackingNote> getPackingNotesLinkedToConsignmentNote(long consNoteId) throws ServerArchipelException {
    return Main.getBean(ConsignmentNoteProcessing.class).getPackingNotesLinkedToConsignmentNote(consNoteId);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void exportRoutesForExternalRouteOptimizing(CallbackObject pl, Date drivingDate, int minRouteNumber, int maxRouteNumber,
      boolean allRoutes) throws ServerArchipelException {
    Main.getBean(ExternalRouteOptimizingProcedures.class).doExport(pl, drivingDate, minRouteNumber, maxRouteNumber, allRoutes);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void importRouteStopChanges(CallbackObject pl, boolean testRun) throws ServerArchipelException {
    Main.getBean(ExternalRouteOptimizingProcedures.class).doImportRouteStopChanges(pl, testRun);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void linkOrdersToRouteStatusControl(CallbackObject pl, ArrayList routeStatusControlIDs, String dialogCode) throws ServerArchipelException {
    // routeStatusControlIDs is a raw ArrayList; its element type is not checked here.
    Main.getBean(LinkOrdersToRouteStatusControlProcess.class).startProcess(pl, routeStatusControlIDs, dialogCode);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void recalculateTruckLoad(CallbackObject pl, ArrayList routes) throws Exception {
    // Declares Exception, wider than the ServerArchipelException of the other jobs, so callers
    // must catch it broadly.
    Main.getBean(RecalculateTruckLoad.class).recalculateTruckLoad(new ProxyCallbackProgressListener(pl), routes);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void issueNonUniqueSalesItems(CallbackObject co, StockReservationPerGrade srpg, ArrayList stockReservationPerGrades,
      PackingNoteLine pnl) throws ServerArchipelException {
    IssueNonUniqueSalesItemsJob job = Main.getBean(IssueNonUniqueSalesItemsJob.class);
    // The job is initialized with the reservations and line before issueItems, which takes no
    // arguments.
    job.initialize(co, srpg, stockReservationPerGrades, pnl);
    job.issueItems();
  }

  @Override
  public Date getDeliveryDateForExchangeCart(long containerID, long customerID) throws ServerArchipelException {
    return Main.getBean(ExchangeCartCleanCountProcedures.class).getDeliveryDate(containerID, customerID);
  }

  @Override
  public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId, long customerID) throws ServerArchipelException {
    return Main.getBean(ExchangeCartCleanCountProcedures.class).getProductsForExchangeCartCleanReturn(containerId, customerID);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void exportDeliveryNotesToCSV(List<Long> packingNoteIDs, CallbackObject co) throws ServerArchipelException {
    ExportDeliveryNoteToCSV export = Main.getBean(ExportDeliveryNoteToCSV.class);
    // initialize takes the IDs and callback; startExport takes none, so the two calls cannot be
    // swapped.
    export.initialize(packingNoteIDs, co);
    export.startExport();
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void exportDeliveryInfoToPassePartout(CallbackObject pl, Date minDate, Date maxDate) throws ServerArchipelException {
    Main.getBean(ExportDeliveryInfoToPassePartout.class).exportDeliveryInfoToPassePartout(pl, minDate, maxDate);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void exportWeighingLineToCSV(String exportPath, String type, long weighingLineID) throws ServerArchipelException {
    Main.getBean(ExportWeighingLinesToCSV.class).addLine(exportPath, type, weighingLineID);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printContainerStickers(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1,
      long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli, long pnlID) {
    // The sticker overloads declare no checked exception; a failure can only surface unchecked.
    Main.getBean(PrintASCIIContainerStickerLST.class).printStickers(regionCode, routeNumber, stopNumber, customerName, customerExtraName1,
        customerNumber, customerStreet, customerStreet2, customerCity, departmentNumber, noOfColli, pnlID);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printContainerStickers(long pnID, int noOfColli) {
    Main.getBean(PrintASCIIContainerStickerLST.class).printStickers(pnID, noOfColli);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printContainerStickers(ArrayList packingNoteIDs, int noOfColli) {
    Main.getBean(PrintASCIIContainerStickerLST.class).printStickers(packingNoteIDs, noOfColli);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printContainerStickersLavantex(long packingNoteID, int noOfContainers) throws ServerArchipelException {
    Main.getBean(PrintContainerStickerLavantex.class).printStickers(packingNoteID, noOfContainers);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printDispatchCards(CallbackObject pl, Date deliveryDate, ArrayList deliveryScans, long routeControlID) throws ServerArchipelException {
    PrintDispatchCardsToTextFile print = Main.getBean(PrintDispatchCardsToTextFile.class);
    // The delivery date goes to initialize; the scans and route control ID go to
    // printDispatchCards, which runs after.
    print.initialize(deliveryDate);
    print.printDispatchCards(new ProxyCallbackProgressListener(pl), deliveryScans, routeControlID);
  }

  @Override
  public BagTagScanInfo getBagTagScanInfo(String idCode) throws ServerArchipelException {
    // Like the container count, the bag tag calls use a field instead of a bean from Main.getBean.
    return pdBagTag.getBagTagScanInfo(idCode);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
    // Processes the same scan info that getBagTagScanInfo returns; processing carries doCommit =
    // true, the read does not.
    pdBagTag.processScanBagTag(bagTagScanInfo);
  }
}
