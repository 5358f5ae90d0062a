package obvatia.dto.invgen;

import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;

import java.io.Serializable;
import java.sql.Date;

/**
 * Parameters of one invoice-generation run that hold for every customer in it: the client dialog
 * that started it (its progress callback and code), the invoice date and the invoicing business
 * unit. The run kinds add their own parameters in subclasses.
 */
public class InvoiceParametersForGlobalUseDTO implements Serializable {

  /**
   * Subclasses declare their own version. This value covers only the fields declared here.
   */
  private static final long serialVersionUID = 1L;

  /** Progress callback of the client dialog; null when the run has no client (scheduled). */
  private transient CallbackObject callbackobject;
  /** Code of the dialog that started the run, written to the process log job. */
  private String dialogcode;
  /**
   * Stored as passed, not copied. java.sql.Date is mutable, so changing the passed object later
   * changes this run's invoice date.
   */
  private Date invoiceDate;
  /**
   * Not transient, unlike the callback, so serializing the parameters also serializes the
   * BusinessUnit.
   */
  private BusinessUnit invoiceBU;
  /** The run invoices sales orders (delivery notes of sales) rather than service. */
  private boolean forSalesOrder;

  /**
   * Returns null on any instance rebuilt from a stream, because the field is transient.
   */
  public CallbackObject getCallbackobject() {
    return callbackobject;
  }

  public void setCallbackobject(CallbackObject callbackobject) {
    this.callbackobject = callbackobject;
  }

  public String getDialogcode() {
    return dialogcode;
  }

  public void setDialogcode(String dialogcode) {
    this.dialogcode = dialogcode;
  }

  public Date getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(Date invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public BusinessUnit getInvoiceBU() {
    return invoiceBU;
  }

  public void setInvoiceBU(BusinessUnit invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

  /**
   * Defaults to false until set.
   */
  public boolean isForSalesOrder() {
    return forSalesOrder;
  }

  public void setForSalesOrder(boolean forSalesOrder) {
    this.forSalesOrder = forSalesOrder;
  }
}
