/*
 * Carries one cost-center record for the erp package: the code and its previous value, the owning
 * customer number, two invoice address lines, invoice city and zip code, a purchase order number,
 * an export setting, a transfer status, a flag for whether the customer exists, and a description.
 * Values pass through plain accessor pairs with no validation or derivation.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * Erp_I_CostCenter.
 */
public class Erp_I_CostCenter extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String costCenterCode;
  /**
   * A String like costCenterCode, so a changed code can be held next to the current one; both are
   * null until set.
   */
  private String costCenterCode_old;
  private long customerNumber;
  /**
   * A boxed Integer, so null stays distinct from 0; unboxing a null value into an int throws
   * NullPointerException.
   */
  private Integer exportEdi;
  private String invoiceAddress;
  private String invoiceAddress2;
  private String invoiceCity;
  /**
   * Kept as a String, so leading zeros and letters survive, e.g. "01234" is not shortened to 1234.
   */
  private String invoiceZipCode;
  private int transfer_status;
  /**
   * Plain boolean, false on a new object until a caller sets it; nothing here looks the customer
   * up.
   */
  private boolean customerExists;
  private String poNumber;

  public Erp_I_CostCenter() {
    super();
  }

  /**
   * Passes the ID to the PersistentObject constructor; all other fields keep their defaults.
   */
  public Erp_I_CostCenter(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getCostCenterCode() {
    return costCenterCode;
  }

  public void setCostCenterCode(String costCenterCode) {
    this.costCenterCode = costCenterCode;
  }

  public String getCostCenterCode_old() {
    return costCenterCode_old;
  }

  public void setCostCenterCode_old(String costCenterCode_old) {
    this.costCenterCode_old = costCenterCode_old;
  }

  public long getCustomerNumber() {
    return customerNumber;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public Integer getExportEdi() {
    return exportEdi;
  }

  public void setExportEdi(Integer exportEdi) {
    this.exportEdi = exportEdi;
  }

  public String getInvoiceAddress() {
    return invoiceAddress;
  }

  public void setInvoiceAddress(String invoiceAddress) {
    this.invoiceAddress = invoiceAddress;
  }

  public String getInvoiceAddress2() {
    return invoiceAddress2;
  }

  public void setInvoiceAddress2(String invoiceAddress2) {
    this.invoiceAddress2 = invoiceAddress2;
  }

  public String getInvoiceCity() {
    return invoiceCity;
  }

  public void setInvoiceCity(String invoiceCity) {
    this.invoiceCity = invoiceCity;
  }

  public String getInvoiceZipCode() {
    return invoiceZipCode;
  }

  public void setInvoiceZipCode(String invoiceZipCode) {
    this.invoiceZipCode = invoiceZipCode;
  }

  public int getTransfer_status() {
    return transfer_status;
  }

  public void setTransfer_status(int transfer_status) {
    this.transfer_status = transfer_status;
  }

  public boolean getCustomerExists() {
    return customerExists;
  }

  public void setCustomerExists(boolean customerExists) {
    this.customerExists = customerExists;
  }

  public String getPoNumber() {
    return poNumber;
  }

  public void setPoNumber(String poNumber) {
    this.poNumber = poNumber;
  }


  private String description;

  public void setDescription(String description) {
    this.description = description;
  }


  public String getDescription() {
    return description;
  }
}
