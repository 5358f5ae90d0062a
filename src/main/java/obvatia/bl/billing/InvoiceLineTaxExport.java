/*
 * Persistent record pairing an invoice header id with the line number reported to the tax
 * authority, with plain accessors; fillDefaultValues sets nothing, so both start at 0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineTaxExport.
 */
public class InvoiceLineTaxExport extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public InvoiceLineTaxExport() {
    super();
  }

  public InvoiceLineTaxExport(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }


  /** Line number of the invoice line as reported to the tax authority. */
  private int lineNumber;
  /**
   * The header is held as a raw id rather than an object, so reading it needs no header object.
   */
  private long invoiceHeaderID;

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public long getInvoiceHeaderID() {
    return invoiceHeaderID;
  }

  public void setInvoiceHeaderID(long invoiceHeaderID) {
    this.invoiceHeaderID = invoiceHeaderID;
  }
}
