/*
 * Declares the delivery operations that client code calls: packing and consignment notes,
 * container stickers and dispatch cards, route export, import and truck load, exchange carts,
 * exports and bag-tag scans. Operations that report progress take a CallbackObject, as the first
 * argument in every case except exportDeliveryNotesToCSV, where it comes last. Most declare
 * ServerArchipelException; recalculateTruckLoad declares Exception, and the three
 * printContainerStickers overloads declare nothing.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.callback.CallbackObject;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delivery jobs that the clients start (DeliveryMgr).
 */
public interface IDeliveryMgr {

  public int getNumberOfContainersPerDeliveryNoteWithDefault1(long pnID) throws ServerArchipelException;

  public void exportStockCountScheduleToEasyMobiDik(CallbackObject progress, long customerID, String minStockCountSchedule,
      String maxStockCountSchedule, Date countDate) throws ServerArchipelException;

  public PackingNote createPackingNote(CallbackObject pl, boolean fromBatchDeliveryNote, String dialogCode,
      DeliveryNoteForDeliveryNoteGeneration po) throws ServerArchipelException;

  /**
   * This overload also takes the stop's containers and a flag for existing stickers; the next one
   * takes only the packing note.
   */
  public void updateColliAndLinkContainerToPN(PackingNote packNote, ContainersPerStop cp, boolean addExistingStickers) throws ServerArchipelException;

  public void updateColliAndLinkContainerToPN(PackingNote packNote) throws ServerArchipelException;

  public ConsignmentNote createAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException;

  public ConsignmentNote storeAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException;

  public void addPackingNoteForConsignmentNote(ConsignmentNote consignmentNote, Container container, DistributionPoint distributionPoint,
      long deliveryPointID, List<DTOProductForConsNote> products) throws ServerArchipelException;

  public List<PackingNote> getPackingNotesLinkedToConsignmentNote(long consNoteId) throws ServerArchipelException;

  public void exportRoutesForExternalRouteOptimizing(CallbackObject pl, Date drivingDate, int minRouteNumber, int maxRouteNumber,
      boolean allRoutes) throws ServerArchipelException;

  public void importRouteStopChanges(CallbackObject pl, boolean testRun) throws ServerArchipelException;

  /**
   * routeStatusControlIDs is a raw ArrayList, so the compiler does not check its element type; the
   * same holds for routes, stockReservationPerGrades, deliveryScans and packingNoteIDs in the
   * methods below.
   */
  public void linkOrdersToRouteStatusControl(CallbackObject pl, ArrayList routeStatusControlIDs, String dialogCode) throws ServerArchipelException;

  public void recalculateTruckLoad(CallbackObject pl, ArrayList routes) throws Exception;

  public void issueNonUniqueSalesItems(CallbackObject co, StockReservationPerGrade srpg, ArrayList stockReservationPerGrades,
      PackingNoteLine pnl) throws ServerArchipelException;

  /**
   * Both exchange-cart methods key on a container ID together with a customer ID.
   */
  public Date getDeliveryDateForExchangeCart(long containerID, long customerID) throws ServerArchipelException;

  public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId, long customerID) throws ServerArchipelException;

  public void exportDeliveryNotesToCSV(List<Long> packingNoteIDs, CallbackObject co) throws ServerArchipelException;

  public void exportDeliveryInfoToPassePartout(CallbackObject pl, Date minDate, Date maxDate) throws ServerArchipelException;

  public void exportWeighingLineToCSV(String exportPath, String type, long weighingLineID) throws ServerArchipelException;

  /**
   * Takes each printed field as its own argument, instead of a packing-note ID as the next two
   * overloads do.
   */
  public void printContainerStickers(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1,
      long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli, long pnlID);

  public void printContainerStickers(long pnID, int noOfColli);

  public void printContainerStickers(ArrayList packingNoteIDs, int noOfColli);

  public void printContainerStickersLavantex(long packingNoteID, int noOfContainers) throws ServerArchipelException;

  public void printDispatchCards(CallbackObject pl, Date deliveryDate, ArrayList deliveryScans, long routeControlID) throws ServerArchipelException;

  /**
   * processScanBagTag takes the same BagTagScanInfo type that this method returns for an ID code.
   */
  public BagTagScanInfo getBagTagScanInfo(String idCode) throws ServerArchipelException;

  public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;
}
