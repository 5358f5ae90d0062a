/*
 * Persistent accounts-receivable transaction holding amounts (total, applied, total applied, tax,
 * discount), a date, a debit/credit marker, a type, references to customers, client, currency,
 * invoice, business units, remit batch and route, and an owned list of ARTransactionDetail rows.
 * All values are stored as given, with no derivation between them. The only behaviour is
 * addARTransactionDetail, which creates the detail list on first use. A transaction can point to a
 * parent transaction as an object and, separately, to an original one by bare id.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.sql.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

/**
 * ARTransaction.
 */
public class ARTransaction extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private ARTransactionType aRTransactionType;
  /**
   * Raw List of ARTransactionDetail entries; it stays null until the setter or
   * addARTransactionDetail supplies one, so readers must handle null as well as empty.
   */
  private List allARTransactionDetails;
  private double amount;
  private double appliedAmount;
  private Date artransactionDate;
  /**
   * Same CustomerLink type as delToCustomerLink, only written fully qualified; the capital K is
   * repeated in the accessor names.
   */
  private obvatia.bl.customer.CustomerLink billToCustomerLinK;
  private BusinessUnit businessUnit;
  private obvatia.bl.pwb.Client clientLink;
  private Currency currency;
  /**
   * Kept apart from the debitCredit of aRTransactionType; nothing here keeps the two equal.
   */
  private String debitCredit;
  private CustomerLink delToCustomerLink;
  private InvoiceHeader invoiceHeader;
  private long invoiceNumber;
  /**
   * Held as an object, while originalArtransaction is a bare id that reads 0 when never set.
   */
  private ARTransaction parentARTransaction;
  /**
   * A second business unit next to businessUnit; the two are set independently.
   */
  private BusinessUnit processBusinessUnit;
  private String remitIdentification;
  private double taxAmount;
  /**
   * Stored, not summed: setting appliedAmount does not change it.
   */
  private double totalAppliedAmount;
  private int exportStatus;
  /**
   * The accessor pair getIsOpen_YN/setIsOpen_YN gives the bean property the name isOpen_YN.
   */
  private boolean isOpen_YN;
  /**
   * origin, exportStatus and paymenttype are bare int codes; this class defines and checks no
   * values for them.
   */
  private int origin;
  private long originalArtransaction;
  private int paymenttype;
  private String remark;
  private RemitBatch remitBatch;
  private Route route;

  public ARTransaction() {
    super();
  }

  public ARTransaction(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public ARTransactionType getARTransactionType() {
    return aRTransactionType;
  }

  public void setARTransactionType(ARTransactionType aRTransactionType) {
    this.aRTransactionType = aRTransactionType;
  }

  public List getAllARTransactionDetails() {
    return allARTransactionDetails;
  }

  /**
   * Stores the caller's list object itself, so later changes made through either reference are
   * seen by both.
   */
  public void setAllARTransactionDetails(List allARTransactionDetails) {
    this.allARTransactionDetails = allARTransactionDetails;
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public double getAppliedAmount() {
    return appliedAmount;
  }

  public void setAppliedAmount(double appliedAmount) {
    this.appliedAmount = appliedAmount;
  }

  public Date getArtransactionDate() {
    return artransactionDate;
  }

  public void setArtransactionDate(Date artransactionDate) {
    this.artransactionDate = artransactionDate;
  }

  public obvatia.bl.customer.CustomerLink getBillToCustomerLinK() {
    return billToCustomerLinK;
  }

  public void setBillToCustomerLinK(obvatia.bl.customer.CustomerLink billToCustomerLinK) {
    this.billToCustomerLinK = billToCustomerLinK;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public obvatia.bl.pwb.Client getClientLink() {
    return clientLink;
  }

  public void setClientLink(obvatia.bl.pwb.Client clientLink) {
    this.clientLink = clientLink;
  }

  public Currency getCurrency() {
    return currency;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public String getDebitCredit() {
    return debitCredit;
  }

  public void setDebitCredit(String debitCredit) {
    this.debitCredit = debitCredit;
  }

  public CustomerLink getDelToCustomerLink() {
    return delToCustomerLink;
  }

  public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
    this.delToCustomerLink = delToCustomerLink;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public long getInvoiceNumber() {
    return invoiceNumber;
  }

  public void setInvoiceNumber(long invoiceNumber) {
    this.invoiceNumber = invoiceNumber;
  }

  public ARTransaction getParentARTransaction() {
    return parentARTransaction;
  }

  public void setParentARTransaction(ARTransaction parentARTransaction) {
    this.parentARTransaction = parentARTransaction;
  }

  public BusinessUnit getProcessBusinessUnit() {
    return processBusinessUnit;
  }

  public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
    this.processBusinessUnit = processBusinessUnit;
  }

  public String getRemitIdentification() {
    return remitIdentification;
  }

  public void setRemitIdentification(String remitIdentification) {
    this.remitIdentification = remitIdentification;
  }

  public double getTaxAmount() {
    return taxAmount;
  }

  public void setTaxAmount(double taxAmount) {
    this.taxAmount = taxAmount;
  }

  public double getTotalAppliedAmount() {
    return totalAppliedAmount;
  }

  public void setTotalAppliedAmount(double totalAppliedAmount) {
    this.totalAppliedAmount = totalAppliedAmount;
  }

  public int getExportStatus() {
    return exportStatus;
  }

  public void setExportStatus(int exportStatus) {
    this.exportStatus = exportStatus;
  }

  public boolean getIsOpen_YN() {
    return isOpen_YN;
  }

  public void setIsOpen_YN(boolean isOpen_YN) {
    this.isOpen_YN = isOpen_YN;
  }

  public int getOrigin() {
    return origin;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public long getOriginalArtransaction() {
    return originalArtransaction;
  }

  public void setOriginalArtransaction(long originalArtransaction) {
    this.originalArtransaction = originalArtransaction;
  }

  public int getPaymenttype() {
    return paymenttype;
  }

  public void setPaymenttype(int paymenttype) {
    this.paymenttype = paymenttype;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public RemitBatch getRemitBatch() {
    return remitBatch;
  }

  public void setRemitBatch(RemitBatch remitBatch) {
    this.remitBatch = remitBatch;
  }

  public Route getRoute() {
    return route;
  }

  public void setRoute(Route route) {
    this.route = route;
  }


  /**
   * Declared apart from the other fields; its setter sits at the end of the class.
   */
  private double discount;

  public double getDiscount() {
    return discount;
  }

  private String paymentReference;

  public String getPaymentReference() {
    return paymentReference;
  }

  public void setPaymentReference(String paymentReference) {
    this.paymentReference = paymentReference;
  }



  /**
   * Appends without checks: null and duplicate entries are both added. The detail's own
   * artransaction reference is left unchanged, so callers must set that side themselves.
   */
  public void addARTransactionDetail(ARTransactionDetail detail) {
    // Because creation is lazy, a transaction with no details keeps a null list, not an empty one,
    // until the first add.
    if (allARTransactionDetails == null) {
      allARTransactionDetails = new ArrayList();
    }
    allARTransactionDetails.add(detail);
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }
}
