package obvatia.bl.scan;

import obvatia.bl.billing.InvoiceLineProduct;

/**
 * NonUniqueItemMBYO of the delivery, scanning and plant part, written from its callers.
 */
public class NonUniqueItemMBYO {

  /**
   * Has no getter and no ID, and this class does not extend PersistentObject, unlike
   * NonGarmentMBYO.
   */
  private InvoiceLineProduct invoiceLine;

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }
}
