/*
 * Persistent, cut-down counterpart of ARTransaction: type, bill-to and del-to customers,
 * debit/credit marker, payment type, remit identification, amount, date, business unit, currency,
 * route and an exported flag. It holds no reference to an ARTransaction;
 * BillingMgr.createPaymentTransForArTransShadow receives one alongside a type, ids and an invoice.
 * Shared data goes by different names, such as getArtransactionType against getARTransactionType,
 * paymentType against paymenttype and billToCustomerLink against billToCustomerLinK, so copying
 * between the two classes has to map each field by hand.
 */
package obvatia.bl.billing;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.delivery.Route;
import obvatia.bl.customer.Currency;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

/**
 * ARTransactionShadow.
 */
public class ARTransactionShadow extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private ARTransactionType artransactionType;
  private CustomerLink billToCustomerLink;
  /**
   * Independent of the debitCredit of artransactionType; nothing here keeps the two equal.
   */
  private String debitCredit;
  private CustomerLink delToCustomerLink;
  /**
   * A plain boolean, where ARTransaction keeps an int exportStatus, so any mapping between them
   * needs a rule set outside this class.
   */
  private boolean exported;
  private int paymentType;
  private String remitIdentification;

  public ARTransactionShadow() {
    super();
  }

  public ARTransactionShadow(long id) {
    super(id);
  }

  /**
   * Sets nothing, so a new instance has amount 0.0, paymentType 0, exported false and null
   * references.
   */
  public void fillDefaultValues() {
  }

  public ARTransactionType getArtransactionType() {
    return artransactionType;
  }

  public void setArtransactionType(ARTransactionType artransactionType) {
    this.artransactionType = artransactionType;
  }

  public CustomerLink getBillToCustomerLink() {
    return billToCustomerLink;
  }

  public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
    this.billToCustomerLink = billToCustomerLink;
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

  public boolean getExported() {
    return exported;
  }

  public void setExported(boolean exported) {
    this.exported = exported;
  }

  public int getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(int paymentType) {
    this.paymentType = paymentType;
  }

  public String getRemitIdentification() {
    return remitIdentification;
  }

  public void setRemitIdentification(String remitIdentification) {
    this.remitIdentification = remitIdentification;
  }


  private double amount;

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  private Date artransactionDate;

  public Date getArtransactionDate() {
    return artransactionDate;
  }

  public void setArtransactionDate(Date artransactionDate) {
    this.artransactionDate = artransactionDate;
  }

  private BusinessUnit businessUnit;

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  private Currency currency;

  public Currency getCurrency() {
    return currency;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  private Route route;

  public Route getRoute() {
    return route;
  }

  public void setRoute(Route route) {
    this.route = route;
  }
}
