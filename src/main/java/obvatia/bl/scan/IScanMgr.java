/*
 * Declares the scanning jobs the server runs for its clients. There are two kinds: batch jobs that
 * take a CallbackObject first, and route-return and replace handling built around RouteReturnsPO.
 * The route-return calls can be chained by type: a get-and-validate call turns an ID code into a
 * RouteReturnsPO, validateAndBuildUIForRouteReturn takes that object and returns one, and
 * processUniqueItemForRouteReturn consumes it. Replace follows the same shape with its own four
 * calls. Every method can throw ServerArchipelException.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The scanning jobs that the clients start (ScanMgr).
 */
public interface IScanMgr {

  /**
   * importInscans and importOutscans are separate flags, so a call can import either scan
   * direction, both, or neither.
   */
  public void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans) throws ServerArchipelException;

  /**
   * Returns a PersistentObject, not a specific subtype, so callers must check or cast what they
   * get. The NonUniqueItem passed in is the one being turned into a unique garment.
   */
  public PersistentObject makeUnique(CallbackObject pl, Customer customer, String idCode, boolean customerOwned, boolean customerRelated,
      NonUniqueItem nonuniqueitem) throws ServerArchipelException;

  /**
   * The selection is a set of min/max pairs for customer ID, product, size and date, plus one
   * residual value scheme ID. Every bound is passed explicitly.
   */
  public void recalculateEndDateForRent(CallbackObject pl, long minCustomer, long maxCustomer, String minProduct, String maxProduct,
      String minSize, String maxSize, Date minDate, Date maxDate, boolean isTestRun, long residualvalueschemeID) throws ServerArchipelException;

  /**
   * idList is a raw ArrayList, so the compiler does not check its element type. buID is a long ID,
   * not a BusinessUnit.
   */
  public void printBundleStickers(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException;

  /**
   * Issues a quantity from stock against a work order line and returns a long. The work order,
   * reason code and quality grade arrive as IDs, while the substitute product, reservations and
   * pick list line arrive as objects. pickListId and pickListLineOriginId are passed next to the
   * PickListLine object itself.
   */
  public long issueStockDelivery(long workOrderLineID, long workOrderID, long reasonCodeID, long qualityGradeID, String idCode, int quantity,
      boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations,
      boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue,
      boolean issueFromBackOrders) throws ServerArchipelException;

  /**
   * Both get-and-validate variants return a RouteReturnsPO for the same routeControlId and
   * routeDate. One starts from a unique-item ID code, the other from a smart barcode.
   */
  public RouteReturnsPO getAndValidateUniqueItemForRouteReturn(String idCode, long routeControlId, Date routeDate) throws ServerArchipelException;

  public RouteReturnsPO getAndValidateSmartBarcodeForRouteReturn(String idCode, long routeControlId, Date routeDate) throws ServerArchipelException;

  /**
   * Takes a RouteReturnsPO and returns one, so it can be called on the result of either
   * get-and-validate method.
   */
  public RouteReturnsPO validateAndBuildUIForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId, Date routeDate) throws ServerArchipelException;

  public void processNewSmartBarcodeForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException;

  public long deleteOneNonUniqueItemForWearerInventory(long wearerInventoryId, long uniqueItemID) throws ServerArchipelException;

  /**
   * updateRouteControl lets the caller process a unique item while choosing whether the route
   * control is also updated.
   */
  public RouteReturnsPO processUniqueItemForRouteReturn(RouteReturnsPO routeReturnsPO, long routeControlId, boolean updateRouteControl)
      throws ServerArchipelException;

  public void processRouteCompleteForRCInvoicing(long routeControlId) throws ServerArchipelException;

  public void processRouteComplete(long routeControlId) throws ServerArchipelException;

  /**
   * Takes a list of unique item IDs and returns an int.
   */
  public int createScanForCancellingStatusRouteReturn(List<Long> uniqueItemsForStatusUpdate) throws ServerArchipelException;

  public RouteReturnsPO getAndValidateSmartBarcodeForReplace(String idCode) throws ServerArchipelException;

  /**
   * Replace takes a RouteReturnsPO through the same validate-and-build step as a route return,
   * under the same route control ID and date.
   */
  public RouteReturnsPO validateAndBuildUIForReplace(RouteReturnsPO routeReturnsPO, long routeControlId, Date routeDate) throws ServerArchipelException;

  public void processNewSmartBarcodeForReplace(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException;

  public RouteReturnsPO processUniqueItemForReplace(RouteReturnsPO routeReturnsPO) throws ServerArchipelException;

  /**
   * The item to assign comes as a UniqueItemScanInfo, together with the WearerEmployment and
   * DeliveryLoad it is tied to. The method returns an int.
   */
  public int processTemporaryAssignPoolGarments(UniqueItemScanInfo uisi, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException;

  /**
   * The flag, its remark and its date are passed once for the whole UniqueItemsSelectFilter
   * selection. bPutFlag picks the direction.
   */
  public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter)
      throws ServerArchipelException;

  /**
   * Flags (remove: unflags) the garments of the wearer inventory's decrease selection, as buy-out lines when its product
   * line is bought out (FlagsProcessor); answers the quantity the wearer inventory still has to return.
   */
  public int attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, Boolean forFree, Wearer wearer, ProductListPerCustomer plpc)
      throws ServerArchipelException;

  /**
   * Takes both a PackingNote and one of its PackingNoteLines.
   */
  public void createUniqueItemsForUniqueItemService(PackingNote packingNote, PackingNoteLine packingNoteLine) throws ServerArchipelException;
}
