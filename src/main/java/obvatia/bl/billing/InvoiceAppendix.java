/*
 * Persistent definition of an invoice appendix: a code, an appendix type number and the name of
 * its report.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceAppendix.
 */
public class InvoiceAppendix extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String code;
  private int invoiceAppendixType;
  private String reportName;

  public InvoiceAppendix() {
    super();
  }

  public InvoiceAppendix(long id) {
    super(id);
  }

  /**
   * Sets nothing, so code and reportName stay null and the type 0 until set.
   */
  public void fillDefaultValues() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public int getInvoiceAppendixType() {
    return invoiceAppendixType;
  }

  public void setInvoiceAppendixType(int invoiceAppendixType) {
    this.invoiceAppendixType = invoiceAppendixType;
  }

  public String getReportName() {
    return reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

}
