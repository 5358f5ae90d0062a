package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * UniqueItemMBYO of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemMBYO extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private InvoiceLineProduct invoiceLine;

  public UniqueItemMBYO() {
  }

  public UniqueItemMBYO(long id) {
    setID(id);
  }

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  public InvoiceLineProduct getInvoiceLine() {
    return invoiceLine;
  }
}
