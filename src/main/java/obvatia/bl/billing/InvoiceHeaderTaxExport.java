/*
 * Persistent record of one tax export of an invoice header: it holds the
 * DTOInvoiceHeaderForTaxExport being exported alongside an error code, a message, a request
 * number, a transaction ID, an int export status and a separate String status. Every field is set
 * only through its own setter, with no checks and no derived values.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.dto.billing.DTOInvoiceHeaderForTaxExport;

/**
 * InvoiceHeaderTaxExport.
 */
public class InvoiceHeaderTaxExport extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private String errorCode;
  /**
   * The int exportStatus and the String status are independent fields, so setting one leaves the
   * other as it was.
   */
  private int exportStatus;
  private String message;
  private String requestNumber;
  private String transactionID;
  private DTOInvoiceHeaderForTaxExport dtoInvoiceHeader;
  private String status;

  public InvoiceHeaderTaxExport() {
    super();
  }

  public InvoiceHeaderTaxExport(long id) {
    super(id);
  }

  /**
   * Empty, so a new instance keeps Java defaults: null strings, a null DTO and exportStatus 0.
   */
  public void fillDefaultValues() {
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public int getExportStatus() {
    return exportStatus;
  }

  public void setExportStatus(int exportStatus) {
    this.exportStatus = exportStatus;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getRequestNumber() {
    return requestNumber;
  }

  public void setRequestNumber(String requestNumber) {
    this.requestNumber = requestNumber;
  }

  public String getTransactionID() {
    return transactionID;
  }

  public void setTransactionID(String transactionID) {
    this.transactionID = transactionID;
  }

  public DTOInvoiceHeaderForTaxExport getDtoInvoiceHeader() {
    return dtoInvoiceHeader;
  }

  public void setDtoInvoiceHeader(DTOInvoiceHeaderForTaxExport dtoInvoiceHeader) {
    this.dtoInvoiceHeader = dtoInvoiceHeader;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

}
