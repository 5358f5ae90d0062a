/*
 * Holds one bulk-pack line of a route control as a persistent record: the stop and its number,
 * product and size links, a custom product code and description, finishing method, active and
 * passive stock locations, bundle size, the quantity to pack and the quantity packed, a type code
 * and an active flag. Each field has a plain getter and setter that store and return values as
 * given, with no checks between fields.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ActiveStockLocation;

/**
 * RouteControlBulkPackStop.
 */
public class RouteControlBulkPackStop extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * activeStockLocation and passiveStockLocation have different types and are set independently;
   * either may be null.
   */
  private ActiveStockLocation activeStockLocation;
  /**
   * bundleSize is an int taken as given; zero or negative values are accepted.
   */
  private int bundleSize;
  private String customProductCode;
  private String customProductDescription;
  private FinishingMethod finishingMethod;
  private StockRoomLocation passiveStockLocation;
  private ProductLink productLink;
  /**
   * quantityPacked and quantityToBePacked are separate counts; nothing keeps the packed count at
   * or below the target, so 12 packed of 10 is stored as is.
   */
  private int quantityPacked;
  private int quantityToBePacked;
  private RouteControl routeControl;
  private SizeDefinitionLink sizeDefinitionLink;
  /**
   * stop and stopNumber are stored apart; setting the Stop does not update stopNumber.
   */
  private Stop stop;
  private int stopNumber;
  private int type;
  /**
   * Starts false and changes only through setActive.
   */
  private boolean active;

  public RouteControlBulkPackStop() {
    super();
  }

  public RouteControlBulkPackStop(long id) {
    super(id);
  }

  /**
   * Does nothing, so a new line keeps zero counts, a false active flag and null links.
   */
  public void fillDefaultValues() {
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public int getBundleSize() {
    return bundleSize;
  }

  public void setBundleSize(int bundleSize) {
    this.bundleSize = bundleSize;
  }

  public String getCustomProductCode() {
    return customProductCode;
  }

  public void setCustomProductCode(String customProductCode) {
    this.customProductCode = customProductCode;
  }

  public String getCustomProductDescription() {
    return customProductDescription;
  }

  public void setCustomProductDescription(String customProductDescription) {
    this.customProductDescription = customProductDescription;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public StockRoomLocation getPassiveStockLocation() {
    return passiveStockLocation;
  }

  public void setPassiveStockLocation(StockRoomLocation passiveStockLocation) {
    this.passiveStockLocation = passiveStockLocation;
  }

  public ProductLink getProductLink() {
    return productLink;
  }

  public void setProductLink(ProductLink productLink) {
    this.productLink = productLink;
  }

  public int getQuantityPacked() {
    return quantityPacked;
  }

  public void setQuantityPacked(int quantityPacked) {
    this.quantityPacked = quantityPacked;
  }

  public int getQuantityToBePacked() {
    return quantityToBePacked;
  }

  public void setQuantityToBePacked(int quantityToBePacked) {
    this.quantityToBePacked = quantityToBePacked;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public SizeDefinitionLink getSizeDefinitionLink() {
    return sizeDefinitionLink;
  }

  public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
    this.sizeDefinitionLink = sizeDefinitionLink;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public int getStopNumber() {
    return stopNumber;
  }

  public void setStopNumber(int stopNumber) {
    this.stopNumber = stopNumber;
  }

  public int getType() {
    return type;
  }

  /**
   * type is a bare int code; no range is checked.
   */
  public void setType(int type) {
    this.type = type;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

}
