package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * A report that is printed or exported with the invoices of a customer, as an appendix of a given
 * type (e.g. 19: the appendix of the Rotaform export), in the order of its sequence number.
 */
public class CustomerInvoiceAppendix extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Customer customer;
  /**
   * Plain int code; nothing here checks it against known types, and an unset object holds 0.
   */
  private int appendixType;
  private String reportName;
  /**
   * Position among the customer's appendices; nothing here prevents two appendices with the same
   * number.
   */
  private int sequenceNumber;

  public CustomerInvoiceAppendix() {
    super();
  }

  public CustomerInvoiceAppendix(long id) {
    super(id);
  }

  /**
   * No defaults needed: the ints start at 0 and the references at null.
   */
  public void fillDefaultValues() {
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public int getAppendixType() {
    return appendixType;
  }

  public void setAppendixType(int appendixType) {
    this.appendixType = appendixType;
  }

  public String getReportName() {
    return reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }
}
