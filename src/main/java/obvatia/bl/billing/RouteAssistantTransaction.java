/*
 * Holds one route-assistant transaction as a persistent record that ties together a customer link,
 * product, size, stop, route control, wearer and delivery data with quantities, dates, a price,
 * int codes and audit fields for import, processing and cancellation. Each field has a plain
 * getter and setter that store and return the value as given. No field is derived from another,
 * and setting one never updates a related one.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemLink;

/**
 * RouteAssistantTransaction.
 */
public class RouteAssistantTransaction extends PersistentObject implements IPOChild {

  /**
   * Fixed explicitly, so the serialized form is tied to this value rather than to one computed
   * from the class shape.
   */
  private static final long serialVersionUID = 1L;

  /**
   * billingMethod, status and transactionType are bare int codes starting at 0; this class assigns
   * them no meaning and checks no range.
   */
  private int billingMethod;
  private BusinessUnit businessUnit;
  /**
   * cancelledByUser and processedByUser are separate profiles; setting one neither clears nor
   * checks the other.
   */
  private SysUserProfile cancelledByUser;
  /**
   * circQuantity, fixedQuantity and minPercentage are stored as given: negative counts or a
   * percentage above 100 are accepted unchanged.
   */
  private int circQuantity;
  private CustomerLink customerLink;
  /**
   * The getter returns the stored java.sql.Date instance itself, so a caller that changes the
   * returned date changes this record too.
   */
  private Date dateActive;
  private DeliveryScheme deliveryScheme;
  private String errorMessage;
  private FinishingMethod finishingMethod;
  private int fixedQuantity;
  /**
   * importTimestamp and processTimestamp are kept independently; nothing requires processing to
   * come after import.
   */
  private Timestamp importTimestamp;
  private int minPercentage;
  /**
   * newStopNumber is held apart from stop; setting either one leaves the other unchanged.
   */
  private int newStopNumber;
  private ProductListPerCustomer plpc;
  /**
   * Stored as a double with no rounding to currency units.
   */
  private double price;
  private Timestamp processTimestamp;
  private SysUserProfile processedByUser;
  private Product product;
  private Date quitDate;
  private RentalQuantityAdjustment rentalQtyAdjustment;
  private RouteControl routeControl;
  private StandardDeliveryLine sdl;
  private SizeDefinition sizeDefinition;
  private int status;
  private Stop stop;
  /**
   * The temporary stop start and end dates are separate fields; either may be null, and the start
   * is not checked to fall before the end.
   */
  private Date tempDelStopEndDate;
  private Date tempDelStopStartDate;
  private TemporaryDeliveryStop tempDeliveryStop;
  private int transactionType;
  private UniqueItemLink uniqueItem;
  private WearerEmploymentLink wearerEmploymentLink;
  private WearerInventory wearerInventory;
  /**
   * The only boolean field here; it starts false and is read through isTempDelStopRent.
   */
  private boolean tempDelStopRent;

  public RouteAssistantTransaction() {
    super();
  }

  /**
   * Passes the id to the base class; no field of this class is loaded from it.
   */
  public RouteAssistantTransaction(long id) {
    super(id);
  }

  /**
   * Does nothing, so every field keeps its Java default: null references, zero numbers and a false
   * flag.
   */
  public void fillDefaultValues() {
  }

  public int getBillingMethod() {
    return billingMethod;
  }

  public void setBillingMethod(int billingMethod) {
    this.billingMethod = billingMethod;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public SysUserProfile getCancelledByUser() {
    return cancelledByUser;
  }

  public void setCancelledByUser(SysUserProfile cancelledByUser) {
    this.cancelledByUser = cancelledByUser;
  }

  public int getCircQuantity() {
    return circQuantity;
  }

  public void setCircQuantity(int circQuantity) {
    this.circQuantity = circQuantity;
  }

  public CustomerLink getCustomerLink() {
    return customerLink;
  }

  public void setCustomerLink(CustomerLink customerLink) {
    this.customerLink = customerLink;
  }

  public Date getDateActive() {
    return dateActive;
  }

  public void setDateActive(Date dateActive) {
    this.dateActive = dateActive;
  }

  public DeliveryScheme getDeliveryScheme() {
    return deliveryScheme;
  }

  public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
    this.deliveryScheme = deliveryScheme;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public int getFixedQuantity() {
    return fixedQuantity;
  }

  public void setFixedQuantity(int fixedQuantity) {
    this.fixedQuantity = fixedQuantity;
  }

  public Timestamp getImportTimestamp() {
    return importTimestamp;
  }

  public void setImportTimestamp(Timestamp importTimestamp) {
    this.importTimestamp = importTimestamp;
  }

  public int getMinPercentage() {
    return minPercentage;
  }

  public void setMinPercentage(int minPercentage) {
    this.minPercentage = minPercentage;
  }

  public int getNewStopNumber() {
    return newStopNumber;
  }

  public void setNewStopNumber(int newStopNumber) {
    this.newStopNumber = newStopNumber;
  }

  public ProductListPerCustomer getPlpc() {
    return plpc;
  }

  public void setPlpc(ProductListPerCustomer plpc) {
    this.plpc = plpc;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public Timestamp getProcessTimestamp() {
    return processTimestamp;
  }

  public void setProcessTimestamp(Timestamp processTimestamp) {
    this.processTimestamp = processTimestamp;
  }

  public SysUserProfile getProcessedByUser() {
    return processedByUser;
  }

  public void setProcessedByUser(SysUserProfile processedByUser) {
    this.processedByUser = processedByUser;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public Date getQuitDate() {
    return quitDate;
  }

  public void setQuitDate(Date quitDate) {
    this.quitDate = quitDate;
  }

  public RentalQuantityAdjustment getRentalQtyAdjustment() {
    return rentalQtyAdjustment;
  }

  public void setRentalQtyAdjustment(RentalQuantityAdjustment rentalQtyAdjustment) {
    this.rentalQtyAdjustment = rentalQtyAdjustment;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public StandardDeliveryLine getSdl() {
    return sdl;
  }

  public void setSdl(StandardDeliveryLine sdl) {
    this.sdl = sdl;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  /**
   * status here is an int, while RemitBatch keeps a Status object; this class converts between the
   * two nowhere.
   */
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public Date getTempDelStopEndDate() {
    return tempDelStopEndDate;
  }

  public void setTempDelStopEndDate(Date tempDelStopEndDate) {
    this.tempDelStopEndDate = tempDelStopEndDate;
  }

  public Date getTempDelStopStartDate() {
    return tempDelStopStartDate;
  }

  public void setTempDelStopStartDate(Date tempDelStopStartDate) {
    this.tempDelStopStartDate = tempDelStopStartDate;
  }

  public TemporaryDeliveryStop getTempDeliveryStop() {
    return tempDeliveryStop;
  }

  public void setTempDeliveryStop(TemporaryDeliveryStop tempDeliveryStop) {
    this.tempDeliveryStop = tempDeliveryStop;
  }

  public int getTransactionType() {
    return transactionType;
  }

  public void setTransactionType(int transactionType) {
    this.transactionType = transactionType;
  }

  public UniqueItemLink getUniqueItem() {
    return uniqueItem;
  }

  public void setUniqueItem(UniqueItemLink uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public WearerEmploymentLink getWearerEmploymentLink() {
    return wearerEmploymentLink;
  }

  public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
    this.wearerEmploymentLink = wearerEmploymentLink;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  public void setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
  }

  public boolean isTempDelStopRent() {
    return tempDelStopRent;
  }

  /**
   * Stores the flag only; tempDeliveryStop and the temporary stop dates are left as they are.
   */
  public void setTempDelStopRent(boolean tempDelStopRent) {
    this.tempDelStopRent = tempDelStopRent;
  }

}
