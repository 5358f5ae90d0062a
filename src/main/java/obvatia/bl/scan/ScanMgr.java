/*
 * Serves as the scanning entry point behind IScanMgr. Each method fetches the matching procedure
 * or processor bean through Main.getBean, forwards its arguments unchanged, returns that bean's
 * result and lets its ServerArchipelException pass through. Methods that change data carry
 * @AbsTransactional(doCommit = true), while the lookups and validations that only return a
 * RouteReturnsPO keep the class-level annotation alone. Route returns and smart barcode
 * replacement run as steps: a getAndValidate call yields a RouteReturnsPO, validateAndBuildUI
 * takes it with the route control ID and date, and a process call stores it, with the same object
 * passed through. The manager has no fields and keeps no state between calls.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.FlagsProcessor;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Manager of the scanning jobs for the clients: each job's bean is made inside the call.
 */
@Service
@AbsTransactional
@Scope("prototype")
public class ScanMgr extends GenericManager implements IScanMgr {

  /**
   * The two booleans choose whether in-scans, out-scans or both are imported; pl is handed on as
   * it is.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans) throws ServerArchipelException {
    Main.getBean(ImportInOutScans.class).importInOutScans(pl, importInscans, importOutscans);
  }

  /**
   * The declared return type is the general PersistentObject, so the concrete type depends on what
   * MakeUniqueProcedure builds for the ID code.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public PersistentObject makeUnique(CallbackObject pl, Customer customer, String idCode, boolean customerOwned, boolean customerRelated,
      NonUniqueItem nonuniqueitem) throws ServerArchipelException {
    return Main.getBean(MakeUniqueProcedure.class).makeUnique(pl, customer, idCode, customerOwned, customerRelated, nonuniqueitem);
  }

  /**
   * The customer, product, size and date ranges arrive as min/max pairs and, with isTestRun and
   * the scheme ID, go to doRecalculate in the same order.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public void recalculateEndDateForRent(CallbackObject pl, long minCustomer, long maxCustomer, String minProduct, String maxProduct,
      String minSize, String maxSize, Date minDate, Date maxDate, boolean isTestRun, long residualvalueschemeID) throws ServerArchipelException {
    Main.getBean(RecalculateEndDateForRentProcedures.class).doRecalculate(pl, minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize,
        minDate, maxDate, isTestRun, residualvalueschemeID);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void printBundleStickers(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException {
    Main.getBean(PrintBundleStickersLavantex.class).printStickers(pl, idList, buID);
  }

  /**
   * Returns the long from IssueStockDeliveryProcessing; all sixteen arguments, including the
   * reservations list and the pick list line, are passed in the same order.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public long issueStockDelivery(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID, String idCode, int quantity,
      boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations,
      boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue,
      boolean issueFromBackOrders) throws ServerArchipelException {
    return Main.getBean(IssueStockDeliveryProcessing.class).issueStockDelivery(workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, idCode,
        quantity, calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference,
        referenceImmediateIssue, issueFromBackOrders);
  }

  /**
   * First route-return step for a scanned ID code; the RouteReturnsPO it returns goes into
   * validateAndBuildUIForRouteReturn and then into one of the process methods.
   */
  @Override
  public RouteReturnsPO getAndValidateUniqueItemForRouteReturn(String idCode, long routeControlId, Date routeDate) throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).getAndValidateUniqueItemForScan(idCode, routeControlId, routeDate);
  }

  @Override
  public RouteReturnsPO getAndValidateSmartBarcodeForRouteReturn(String idCode, long routeControlId, Date routeDate) throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).getAndValidateSmartBarcodeForScan(idCode, routeControlId, routeDate);
  }

  @Override
  public RouteReturnsPO validateAndBuildUIForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId, Date routeDate)
      throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).validateAndBuildUI(routeReturnsPO, routeControlId, routeDate);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void processNewSmartBarcodeForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException {
    Main.getBean(RouteReturnsProcedures.class).processNewSmartBarcodeForScan(routeReturnsPO, routeControlId);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public long deleteOneNonUniqueItemForWearerInventory(long wearerInventoryId, long uniqueItemID) throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).deleteOneNonUniqueItemForWearerInventory(wearerInventoryId, uniqueItemID);
  }

  /**
   * updateRouteControl is forwarded, so the caller decides whether the route control is updated as
   * well.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public RouteReturnsPO processUniqueItemForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId, boolean updateRouteControl)
      throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).processUniqueItemForScan(routeReturnsPO, routeControlId, updateRouteControl);
  }

  /**
   * Two separate completion calls on the same route control ID, each with its own doCommit
   * annotation: this one goes to processRouteCompleteForRCInvoicing, the next to
   * processRouteComplete.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public void processRouteCompleteForRCInvoicing(long routeControlId) throws ServerArchipelException {
    Main.getBean(RouteReturnsProcedures.class).processRouteCompleteForRCInvoicing(routeControlId);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void processRouteComplete(long routeControlId) throws ServerArchipelException {
    Main.getBean(RouteReturnsProcedures.class).processRouteComplete(routeControlId);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public int createScanForCancellingStatusRouteReturn(List<Long> uniqueItemsForStatusUpdate) throws ServerArchipelException {
    return Main.getBean(RouteReturnsProcedures.class).createScanForCancellingStatusRouteReturn(uniqueItemsForStatusUpdate);
  }

  /**
   * The replace flow mirrors the route-return one on ReplaceSmartBarcodeProcedures, but its first
   * step takes only the ID code and processUniqueItemForReplace takes no route control ID.
   */
  @Override
  public RouteReturnsPO getAndValidateSmartBarcodeForReplace(String idCode) throws ServerArchipelException {
    return Main.getBean(ReplaceSmartBarcodeProcedures.class).getAndValidateSmartBarcodeForScan(idCode);
  }

  @Override
  public RouteReturnsPO validateAndBuildUIForReplace(RouteReturnsPO routeReturnsPO, long routeControlId, Date routeDate)
      throws ServerArchipelException {
    return Main.getBean(ReplaceSmartBarcodeProcedures.class).validateAndBuildUI(routeReturnsPO, routeControlId, routeDate);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void processNewSmartBarcodeForReplace(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException {
    Main.getBean(ReplaceSmartBarcodeProcedures.class).processNewSmartBarcodeForScan(routeReturnsPO, routeControlId);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public RouteReturnsPO processUniqueItemForReplace(RouteReturnsPO routeReturnsPO) throws ServerArchipelException {
    return Main.getBean(ReplaceSmartBarcodeProcedures.class).processUniqueItemForScan(routeReturnsPO);
  }

  /**
   * Returns the int from TemporaryAssignPoolProcess for the scanned item info, wearer employment
   * and delivery load.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public int processTemporaryAssignPoolGarments(UniqueItemScanInfo uisi, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
    return Main.getBean(TemporaryAssignPoolProcess.class).processTemporaryAssignPoolGarments(uisi, we, dl);
  }

  /**
   * The put/remove choice, the flag, its remark and date, and the selection filter go to
   * FlagsProcessor, a class of the data access layer rather than of this package.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter)
      throws ServerArchipelException {
    Main.getBean(FlagsProcessor.class).putUniqueItemsFlag(pl, bPutFlag, flag, flagRemark, flagDate, filter);
  }

  /**
   * forFree is a boxed Boolean and may be null; it is forwarded as it is, so how null is treated
   * is up to attachOrRemoveFlagUniqueItem.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public int attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, Boolean forFree, Wearer wearer, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    return Main.getBean(FlagsProcessor.class).attachOrRemoveFlagUniqueItem(wi, remove, forFree, wearer, plpc);
  }

  /**
   * Returns nothing; UniqueItemService creates the unique items from the packing note and its
   * line.
   */
  @Override
  @AbsTransactional(doCommit = true)
  public void createUniqueItemsForUniqueItemService(PackingNote packingNote, PackingNoteLine packingNoteLine) throws ServerArchipelException {
    Main.getBean(UniqueItemService.class).createUniqueItemForUniqItemService(packingNote, packingNoteLine);
  }
}
