/*
 * Carries the state of one route-return or replace check between the validation and processing
 * steps: the matched ragged item or non-pool garment, a flag, the stop and customer found for a
 * smart barcode, the route number it carries and a list of choices for it. The object is filled
 * through setters and handed into the next step, so each step sees what the earlier one recorded.
 */
package obvatia.bl.scan;

/**
 * Result of checking one returned item on a route transaction (route-return scanning).
 */
public class RouteReturnsPO implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private long customerIdForSmartBarcode;
  private int flag;
  private RaggedItem raggedItem;
  private long stopIdForAddingItemToRoute;
  private UniqueItemNonPool uniqueItemNonPool;
  private boolean scannedInRA;
  private long routeTransactionId;
  private String smartBarcode;
  private java.util.List<Object[]> smartBarcodeSelectionList;

  /**
   * Kept here because this class is not a PersistentObject; 0 when the object was built from a
   * null item or with the no-argument constructor.
   */
  private long iD;
  public RouteReturnsPO() {
  }

  public RouteReturnsPO(long id) {
    this.iD = id;
  }

  /**
   * The result of a route-return check for one scanned item: a ragged item or a non-pool garment.
   */
  public RouteReturnsPO(IUniqueItem item) {
    // Sets at most one of raggedItem and uniqueItemNonPool. Any other IUniqueItem type leaves both
    // null but still takes its ID. A null item leaves both null with ID 0, because instanceof is
    // false for null.
    if (item instanceof RaggedItem)
      this.raggedItem = (RaggedItem) item;
    else if (item instanceof UniqueItemNonPool)
      this.uniqueItemNonPool = (UniqueItemNonPool) item;
    this.iD = item == null ? 0 : item.getID();
  }

  public long getCustomerIdForSmartBarcode() {
    return customerIdForSmartBarcode;
  }

  public int getFlag() {
    return flag;
  }

  public RaggedItem getRaggedItem() {
    return raggedItem;
  }

  public long getStopIdForAddingItemToRoute() {
    return stopIdForAddingItemToRoute;
  }

  public UniqueItemNonPool getUniqueItemNonPool() {
    return uniqueItemNonPool;
  }

  public boolean isScannedInRA() {
    return scannedInRA;
  }

  public void setCustomerIdForSmartBarcode(long customerIdForSmartBarcode) {
    this.customerIdForSmartBarcode = customerIdForSmartBarcode;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public void setRouteTransactionId(long routeTransactionId) {
    this.routeTransactionId = routeTransactionId;
  }

  public void setScannedInRA(boolean scannedInRA) {
    this.scannedInRA = scannedInRA;
  }

  public void setSmartBarcode(String smartBarcode) {
    this.smartBarcode = smartBarcode;
  }

  public void setUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
    this.uniqueItemNonPool = uniqueItemNonPool;
  }

  public void setSmartBarcodeSelectionList(java.util.List<Object[]> smartBarcodeSelectionList) {
    this.smartBarcodeSelectionList = smartBarcodeSelectionList;
  }

  public void setStopIdForAddingItemToRoute(long stopIdForAddingItemToRoute) {
    this.stopIdForAddingItemToRoute = stopIdForAddingItemToRoute;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }

  /**
   * Stays 0 until a smart barcode step sets it.
   */
  private int routeNumberFromSmartBarcode;

  /** The route number that a scanned smart barcode carries. */
  public int getRouteNumberFromSmartBarcode() {
    return routeNumberFromSmartBarcode;
  }

  public void setRouteNumberFromSmartBarcode(int routeNumberFromSmartBarcode) {
    this.routeNumberFromSmartBarcode = routeNumberFromSmartBarcode;
  }
}
