/*
 * Records one credit card charge: the amount, the AR transaction, invoice header, customer,
 * bill-to customer link and business unit it belongs to, its creation date, last export timestamp,
 * origin and status, and what the card gateway returned. The gateway fields (merchant ID, profile
 * number, approval status, authorization code, transaction reference, response code and message)
 * sit beside the internal status fields and are stored independently; nothing in the class derives
 * one from another. It only stores values and fillDefaultValues is empty, so unset ints are 0 and
 * references null.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;

/**
 * CreditCardTransaction.
 */
public class CreditCardTransaction extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private ARTransaction artransaction;
  private CustomerLink billToCustomerLink;
  private BusinessUnit businessUnit;
  private Customer customer;
  private InvoiceHeader invoiceHeader;
  /**
   * Free-form String; the class neither appends to it nor limits its length.
   */
  private String retryTrace;
  /**
   * A java.sql.Date, whereas lastExportTimestamp is a Timestamp that carries the time of day.
   */
  private Date creationDate;
  private Timestamp lastExportTimestamp;
  /**
   * An int here, as in CostCenterHistInvData, whereas CashApplication keeps origin as a byte.
   */
  private int origin;
  /**
   * Text that goes with procStatus, the gateway response code further down; the two are set
   * separately.
   */
  private String procStatusMessage;
  /**
   * Internal status, separate from approvalStatus, the gateway's answer; setting one does not
   * update the other.
   */
  private int status;

  public CreditCardTransaction() {
    super();
  }

  public CreditCardTransaction(long id) {
    super(id);
  }

  /**
   * Empty, so a new instance has 0 amounts and statuses and null references.
   */
  public void fillDefaultValues() {
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public ARTransaction getArtransaction() {
    return artransaction;
  }

  public void setArtransaction(ARTransaction artransaction) {
    this.artransaction = artransaction;
  }

  public CustomerLink getBillToCustomerLink() {
    return billToCustomerLink;
  }

  public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
    this.billToCustomerLink = billToCustomerLink;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public String getRetryTrace() {
    return retryTrace;
  }

  public void setRetryTrace(String retryTrace) {
    this.retryTrace = retryTrace;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public Timestamp getLastExportTimestamp() {
    return lastExportTimestamp;
  }

  public void setLastExportTimestamp(Timestamp lastExportTimestamp) {
    this.lastExportTimestamp = lastExportTimestamp;
  }

  public int getOrigin() {
    return origin;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public String getProcStatusMessage() {
    return procStatusMessage;
  }

  public void setProcStatusMessage(String procStatusMessage) {
    this.procStatusMessage = procStatusMessage;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }


  /**
   * Starts at 0; kept as an int while merchantID is a String.
   */
  private int profileNumber;

  public int getProfileNumber() {
    return profileNumber;
  }

  public void setProfileNumber(int profileNumber) {
    this.profileNumber = profileNumber;
  }

  /** Merchant id of the business unit at the gateway. */
  private String merchantID;

  public String getMerchantID() {
    return merchantID;
  }

  public void setMerchantID(String merchantID) {
    this.merchantID = merchantID;
  }

  /** Approval status the gateway returned for the charge. */
  private int approvalStatus;

  public int getApprovalStatus() {
    return approvalStatus;
  }

  public void setApprovalStatus(int approvalStatus) {
    this.approvalStatus = approvalStatus;
  }

  /** Authorization code of an approved charge. */
  private String authorizationCode;

  public String getAuthorizationCode() {
    return authorizationCode;
  }

  public void setAuthorizationCode(String authorizationCode) {
    this.authorizationCode = authorizationCode;
  }

  /** Gateway reference of the transaction (for refunds and voids). */
  private String txRefNum;

  public String getTxRefNum() {
    return txRefNum;
  }

  public void setTxRefNum(String txRefNum) {
    this.txRefNum = txRefNum;
  }

  /** Response code of the gateway. */
  private String procStatus;

  public String getProcStatus() {
    return procStatus;
  }

  public void setProcStatus(String procStatus) {
    this.procStatus = procStatus;
  }
}
