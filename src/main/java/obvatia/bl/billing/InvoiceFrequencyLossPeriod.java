package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * A loss period of an invoice frequency: after how many weeks without return a garment of a
 * customer with that invoice frequency is charged as lost (one row per sequence number).
 */
public class InvoiceFrequencyLossPeriod extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * The frequency is held by ID, not as an object; InvoiceFrequency reaches its loss periods
   * through its own list.
   */
  private long invoiceFrequencyID;
  private int sequenceNumber;
  /**
   * Nothing here orders the weeks by sequence number or rejects 0 or negative values.
   */
  private int numberOfWeeks;

  public InvoiceFrequencyLossPeriod() {
    super();
  }

  public InvoiceFrequencyLossPeriod(long id) {
    super(id);
  }

  public long getInvoiceFrequencyID() {
    return invoiceFrequencyID;
  }

  public void setInvoiceFrequencyID(long invoiceFrequencyID) {
    this.invoiceFrequencyID = invoiceFrequencyID;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public int getNumberOfWeeks() {
    return numberOfWeeks;
  }

  public void setNumberOfWeeks(int numberOfWeeks) {
    this.numberOfWeeks = numberOfWeeks;
  }
}
