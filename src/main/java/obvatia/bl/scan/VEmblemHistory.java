/*
 * Holds one row of emblem history for reporting: customer, department and distribution point, the
 * wearer, the product and size, the emblem template and its line, and the quantity, amount and
 * invoice. The class is filled field by field through setters, with no checks and no derived
 * values. Unlike the persistent classes beside it, it neither extends PersistentObject nor
 * implements Serializable.
 */
package obvatia.bl.scan;

import obvatia.bl.billing.InvoiceHeader;

/**
 * VEmblemHistory of the delivery, scanning and plant part, written from its callers.
 */
public class VEmblemHistory {

  /**
   * A double, so amounts are binary floating point and can carry small rounding differences.
   */
  private double amount;
  /**
   * Customer, department and wearer numbers are long, while the distribution point number is an
   * int.
   */
  private long customerNumber;
  private String departmentDesc;
  private long departmentNumber;
  private String distribPointDesc;
  private int distribPointNumber;
  private int emblemSpecification;
  private String emblemTemplateCode;
  private String emblemTemplateDesc;
  private String emblemTemplateLineDesc;
  /**
   * The only field that references another business object. Every other field is a copied number
   * or text.
   */
  private InvoiceHeader invoiceHeader;
  private String productCode;
  private String productDesc;
  /**
   * An int that defaults to 0 when never set, as do all the numeric fields here.
   */
  private int quantity;
  private String sizeCode;
  private String wearerName;
  private long wearerNumber;

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public void setDepartmentDesc(String departmentDesc) {
    this.departmentDesc = departmentDesc;
  }

  public void setDepartmentNumber(long departmentNumber) {
    this.departmentNumber = departmentNumber;
  }

  public void setDistribPointDesc(String distribPointDesc) {
    this.distribPointDesc = distribPointDesc;
  }

  public void setDistribPointNumber(int distribPointNumber) {
    this.distribPointNumber = distribPointNumber;
  }

  public void setEmblemSpecification(int emblemSpecification) {
    this.emblemSpecification = emblemSpecification;
  }

  public void setEmblemTemplateCode(String emblemTemplateCode) {
    this.emblemTemplateCode = emblemTemplateCode;
  }

  public void setEmblemTemplateDesc(String emblemTemplateDesc) {
    this.emblemTemplateDesc = emblemTemplateDesc;
  }

  public void setEmblemTemplateLineDesc(String emblemTemplateLineDesc) {
    this.emblemTemplateLineDesc = emblemTemplateLineDesc;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setSizeCode(String sizeCode) {
    this.sizeCode = sizeCode;
  }

  public void setWearerName(String wearerName) {
    this.wearerName = wearerName;
  }

  public void setWearerNumber(long wearerNumber) {
    this.wearerNumber = wearerNumber;
  }
}
