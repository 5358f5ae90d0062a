/*
 * InvoiceLine subtype for an excess amount: it adds a capped amount, the id of a related customer
 * invoice line, whether it was invoiced to the customer, an invoice customer, how it is invoiced
 * and an insurance policy number. It only stores values; no method here derives one field from
 * another, so callers keep them consistent.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.Customer;

/**
 * InvoiceLineExcessAmount.
 */
public class InvoiceLineExcessAmount extends InvoiceLine {


  private double cappedAmount;
  /**
   * A raw id, not an object reference; it stays 0 until a line id is set.
   */
  private long customerInvoiceLineID;
  private boolean invoicedToCustomer;

  public InvoiceLineExcessAmount() {
    super();
  }

  public InvoiceLineExcessAmount(long id) {
    super(id);
  }

  public double getCappedAmount() {
    return cappedAmount;
  }

  public void setCappedAmount(double cappedAmount) {
    this.cappedAmount = cappedAmount;
  }

  public long getCustomerInvoiceLineID() {
    return customerInvoiceLineID;
  }

  public void setCustomerInvoiceLineID(long customerInvoiceLineID) {
    this.customerInvoiceLineID = customerInvoiceLineID;
  }

  /**
   * A boolean getter named get rather than is; bean introspection accepts either form for
   * booleans.
   */
  public boolean getInvoicedToCustomer() {
    return invoicedToCustomer;
  }

  public void setInvoicedToCustomer(boolean invoicedToCustomer) {
    this.invoicedToCustomer = invoicedToCustomer;
  }


  private Customer invoiceCustomer;

  public void setInvoiceCustomer(Customer invoiceCustomer) {
    this.invoiceCustomer = invoiceCustomer;
  }

  /** How the capped excess amounts are invoiced (the client's invoice-append setting). */
  private int invoiceTo;
  /** Insurance policy number of the client the excess is invoiced to. */
  private int insurancePolicyNumber;

  public int getInvoiceTo() {
    return invoiceTo;
  }

  /**
   * invoiceTo and insurancePolicyNumber are ints stored as given, with no range or lookup checks.
   */
  public void setInvoiceTo(int invoiceTo) {
    this.invoiceTo = invoiceTo;
  }

  public int getInsurancePolicyNumber() {
    return insurancePolicyNumber;
  }

  public void setInsurancePolicyNumber(int insurancePolicyNumber) {
    this.insurancePolicyNumber = insurancePolicyNumber;
  }
}
