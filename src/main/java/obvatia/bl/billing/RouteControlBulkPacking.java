/*
 * Holds one bulk-packing line of a route control as a record: the product, size, finishing method
 * and customer product code and description to pack, the active and passive stock locations, a
 * bundle size and three packing counts. Every member is a plain field behind a getter and setter,
 * so nothing here checks, converts or derives a value. Callers that load, fill or store the record
 * keep its figures consistent with each other.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ActiveStockLocation;

/**
 * RouteControlBulkPacking.
 */
public class RouteControlBulkPacking extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * The two stock locations have different types, ActiveStockLocation here and StockRoomLocation
   * for the passive one, and either may stay null.
   */
  private ActiveStockLocation activeStockLocation;
  /**
   * Starts at 0, and the setter takes any int, zero or negative included.
   */
  private int bundleSize;
  private CustomerLink customer;
  private String customerProductCode;
  private String customerProductDesc;
  private FinishingMethod finishingMethod;
  private StockRoomLocation passiveStockLocation;
  private ProductLink product;
  /**
   * The three counts are independent ints that start at 0, and no setter relates them: storing 10
   * to be packed and then 12 packed is accepted as is.
   */
  private int quantityPacked;
  private int quantityPrePacked;
  private int quantityToBePacked;
  /**
   * Refers to the full RouteControl object, while customer, product and size use link types. It is
   * null until set.
   */
  private RouteControl routeControl;
  private int sequenceNr;
  private SizeDefinitionLink sizeDefinition;
  /**
   * Its int values are not interpreted anywhere in this class.
   */
  private int type;
  private boolean active;

  public RouteControlBulkPacking() {
    super();
  }

  public RouteControlBulkPacking(long id) {
    super(id);
  }

  /**
   * Empty, so a new record keeps Java defaults: 0 for every count and number, false for active,
   * and null for every reference and string.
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

  public CustomerLink getCustomer() {
    return customer;
  }

  public void setCustomer(CustomerLink customer) {
    this.customer = customer;
  }

  public String getCustomerProductCode() {
    return customerProductCode;
  }

  public void setCustomerProductCode(String customerProductCode) {
    this.customerProductCode = customerProductCode;
  }

  public String getCustomerProductDesc() {
    return customerProductDesc;
  }

  public void setCustomerProductDesc(String customerProductDesc) {
    this.customerProductDesc = customerProductDesc;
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

  public ProductLink getProduct() {
    return product;
  }

  public void setProduct(ProductLink product) {
    this.product = product;
  }

  public int getQuantityPacked() {
    return quantityPacked;
  }

  public void setQuantityPacked(int quantityPacked) {
    this.quantityPacked = quantityPacked;
  }

  public int getQuantityPrePacked() {
    return quantityPrePacked;
  }

  public void setQuantityPrePacked(int quantityPrePacked) {
    this.quantityPrePacked = quantityPrePacked;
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

  public int getSequenceNr() {
    return sequenceNr;
  }

  public void setSequenceNr(int sequenceNr) {
    this.sequenceNr = sequenceNr;
  }

  public SizeDefinitionLink getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinitionLink sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public int getType() {
    return type;
  }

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
