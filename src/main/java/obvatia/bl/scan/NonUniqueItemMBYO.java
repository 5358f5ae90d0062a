package obvatia.bl.scan;

import obvatia.bl.billing.InvoiceLineProduct;

/**
 * GENERATED-DRAFT
 */
public class NonUniqueItemMBYO {

  private InvoiceLineProduct invoiceLine;

  public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
    this.invoiceLine = invoiceLine;
  }
}
