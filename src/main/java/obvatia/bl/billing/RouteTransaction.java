/*
 * Holds one route transaction as a record: the customer, stop, route control, transaction type,
 * reason code, mobile device and wearer inventory it concerns, a set of generic number, string,
 * date and double value slots, and approval and processing state with timestamps and user ids. All
 * members are plain fields set through setters, so no method here checks, derives or converts a
 * value. The meaning of the generic slots and of the status ints is left to the code that fills
 * and reads them.
 */
package obvatia.bl.billing;

import obvatia.bl.garment.Wearer;
import java.time.LocalDateTime;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;

/**
 * RouteTransaction.
 */
public class RouteTransaction extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * The customer is held as a CustomerLink, while stop, route control and transaction type are
   * full objects.
   */
  private CustomerLink customerLink;
  private LocalDateTime dateValue1;
  private double doubleValue1;
  /**
   * The generic slots are numberValue1 to 5 plus numberValue12, stringValue1 to 3, dateValue1 and
   * doubleValue1. The longs and the double start at 0 and the rest at null, so a stored 0 cannot
   * be told apart from a slot never set.
   */
  private long numberValue1;
  private long numberValue3;
  private long numberValue4;
  private long numberValue5;
  /**
   * LocalDateTime carries no zone or offset, so this and the other timestamps here are only
   * wall-clock values whose clock is fixed by whoever writes them.
   */
  private LocalDateTime pdaCreationTimestamp;
  /**
   * Declared with its fully qualified type instead of an import, and null until set.
   */
  private obvatia.bl.customer.ProductListPerCustomer plpc;
  private ReasonCode reasonCode;
  private RouteControl routeControl;
  private RouteTransactionType routeTransactionType;
  private Stop stop;
  private String stringValue1;
  private String stringValue2;
  private WearerInventory wearerInventory;
  /**
   * The approval status, its timestamp and the approving user's id are set separately, so changing
   * one neither stamps nor clears the others.
   */
  private int approvalStatus;
  private LocalDateTime approvalTimestamp;
  private long approvedBySystemUserID;
  /**
   * Like approvedBySystemUserID, a long id that reads 0 until set.
   */
  private long creationSystemUserID;
  private long deviceTransaction_ID;
  private LocalDateTime importedTimestamp;
  private MobileDevice mobileDevice;
  private long numberValue2;
  /**
   * processStatus starts at 0 and processErrorMessage at null. Setting one does not touch the
   * other, so an earlier message stays until it is overwritten.
   */
  private String processErrorMessage;
  private int processStatus;

  public RouteTransaction() {
    super();
  }

  public RouteTransaction(long id) {
    super(id);
  }

  /**
   * Empty, so a new transaction starts with every number and status at 0 and every reference,
   * string and timestamp null.
   */
  public void fillDefaultValues() {
  }

  public CustomerLink getCustomerLink() {
    return customerLink;
  }

  public void setCustomerLink(CustomerLink customerLink) {
    this.customerLink = customerLink;
  }

  public LocalDateTime getDateValue1() {
    return dateValue1;
  }

  public void setDateValue1(LocalDateTime dateValue1) {
    this.dateValue1 = dateValue1;
  }

  public double getDoubleValue1() {
    return doubleValue1;
  }

  public void setDoubleValue1(double doubleValue1) {
    this.doubleValue1 = doubleValue1;
  }

  public long getNumberValue1() {
    return numberValue1;
  }

  public void setNumberValue1(long numberValue1) {
    this.numberValue1 = numberValue1;
  }

  public long getNumberValue3() {
    return numberValue3;
  }

  public void setNumberValue3(long numberValue3) {
    this.numberValue3 = numberValue3;
  }

  public long getNumberValue4() {
    return numberValue4;
  }

  public void setNumberValue4(long numberValue4) {
    this.numberValue4 = numberValue4;
  }

  public long getNumberValue5() {
    return numberValue5;
  }

  public void setNumberValue5(long numberValue5) {
    this.numberValue5 = numberValue5;
  }

  public LocalDateTime getPdaCreationTimestamp() {
    return pdaCreationTimestamp;
  }

  public void setPdaCreationTimestamp(LocalDateTime pdaCreationTimestamp) {
    this.pdaCreationTimestamp = pdaCreationTimestamp;
  }

  public obvatia.bl.customer.ProductListPerCustomer getPlpc() {
    return plpc;
  }

  public void setPlpc(obvatia.bl.customer.ProductListPerCustomer plpc) {
    this.plpc = plpc;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public RouteTransactionType getRouteTransactionType() {
    return routeTransactionType;
  }

  public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
    this.routeTransactionType = routeTransactionType;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public String getStringValue1() {
    return stringValue1;
  }

  public void setStringValue1(String stringValue1) {
    this.stringValue1 = stringValue1;
  }

  public String getStringValue2() {
    return stringValue2;
  }

  public void setStringValue2(String stringValue2) {
    this.stringValue2 = stringValue2;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  public void setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
  }

  public int getApprovalStatus() {
    return approvalStatus;
  }

  public void setApprovalStatus(int approvalStatus) {
    this.approvalStatus = approvalStatus;
  }

  public LocalDateTime getApprovalTimestamp() {
    return approvalTimestamp;
  }

  public void setApprovalTimestamp(LocalDateTime approvalTimestamp) {
    this.approvalTimestamp = approvalTimestamp;
  }

  public long getApprovedBySystemUserID() {
    return approvedBySystemUserID;
  }

  public void setApprovedBySystemUserID(long approvedBySystemUserID) {
    this.approvedBySystemUserID = approvedBySystemUserID;
  }

  public long getCreationSystemUserID() {
    return creationSystemUserID;
  }

  public void setCreationSystemUserID(long creationSystemUserID) {
    this.creationSystemUserID = creationSystemUserID;
  }

  public long getDeviceTransaction_ID() {
    return deviceTransaction_ID;
  }

  public void setDeviceTransaction_ID(long deviceTransaction_ID) {
    this.deviceTransaction_ID = deviceTransaction_ID;
  }

  public LocalDateTime getImportedTimestamp() {
    return importedTimestamp;
  }

  public void setImportedTimestamp(LocalDateTime importedTimestamp) {
    this.importedTimestamp = importedTimestamp;
  }

  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }

  public void setMobileDevice(MobileDevice mobileDevice) {
    this.mobileDevice = mobileDevice;
  }

  public long getNumberValue2() {
    return numberValue2;
  }

  public void setNumberValue2(long numberValue2) {
    this.numberValue2 = numberValue2;
  }

  public String getProcessErrorMessage() {
    return processErrorMessage;
  }

  public void setProcessErrorMessage(String processErrorMessage) {
    this.processErrorMessage = processErrorMessage;
  }

  public int getProcessStatus() {
    return processStatus;
  }

  public void setProcessStatus(int processStatus) {
    this.processStatus = processStatus;
  }


  /**
   * A further generic long slot, declared after the others and starting at 0 like them.
   */
  private long numberValue12;

  public long getNumberValue12() {
    return numberValue12;
  }

  public void setNumberValue12(long numberValue12) {
    this.numberValue12 = numberValue12;
  }

  private String stringValue3;

  public String getStringValue3() {
    return stringValue3;
  }

  public void setStringValue3(String stringValue3) {
    this.stringValue3 = stringValue3;
  }

  private Wearer wearer;

  public void setWearer(Wearer wearer) {
    this.wearer = wearer;
  }
}
