/*
 * Pairs its own id with the id of an invoice line, both primitive longs that read 0 until their
 * setters run.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * DTOLossChargesMonitor.
 */
public class DTOLossChargesMonitor implements Serializable {

  private static final long serialVersionUID = 1L;

  private long id;
  private long invoiceLineID;

  public long getID() {
    return id;
  }

  public void setID(long id) {
    this.id = id;
  }

  public long getInvoiceLineID() {
    return invoiceLineID;
  }

  public void setInvoiceLineID(long invoiceLineID) {
    this.invoiceLineID = invoiceLineID;
  }

}
