/*
 * Invoice line subclass that adds a no-charge reason type and the ids of related records
 * (finishing method, invoice header, line type, product link, customer product list, size
 * definition link, wearer employment link). Everything else is inherited from InvoiceLine.
 */
package obvatia.bl.billing;


/**
 * NotChargedInvoiceLine.
 */
public class NotChargedInvoiceLine extends InvoiceLine {


  /**
   * Related records are held only as long ids, not as objects; an id that was never set reads 0.
   */
  private long finishingMethodID;
  private long invoiceHeaderID;
  private long invoiceLineTypeID;
  /**
   * Reason code as an int; this class does not define its values.
   */
  private int noChargeReasonType;
  private long productLinkID;
  private long productListPerCustomerID;
  private long sizeDefinitionLinkID;
  private long wearerEmploymentLinkID;

  /**
   * Both constructors pass straight to InvoiceLine, and the id constructor hands the id on to it.
   */
  public NotChargedInvoiceLine() {
    super();
  }

  public NotChargedInvoiceLine(long id) {
    super(id);
  }

  public long getFinishingMethodID() {
    return finishingMethodID;
  }

  public void setFinishingMethodID(long finishingMethodID) {
    this.finishingMethodID = finishingMethodID;
  }

  public long getInvoiceHeaderID() {
    return invoiceHeaderID;
  }

  public void setInvoiceHeaderID(long invoiceHeaderID) {
    this.invoiceHeaderID = invoiceHeaderID;
  }

  public long getInvoiceLineTypeID() {
    return invoiceLineTypeID;
  }

  public void setInvoiceLineTypeID(long invoiceLineTypeID) {
    this.invoiceLineTypeID = invoiceLineTypeID;
  }

  public int getNoChargeReasonType() {
    return noChargeReasonType;
  }

  public void setNoChargeReasonType(int noChargeReasonType) {
    this.noChargeReasonType = noChargeReasonType;
  }

  public long getProductLinkID() {
    return productLinkID;
  }

  public void setProductLinkID(long productLinkID) {
    this.productLinkID = productLinkID;
  }

  public long getProductListPerCustomerID() {
    return productListPerCustomerID;
  }

  public void setProductListPerCustomerID(long productListPerCustomerID) {
    this.productListPerCustomerID = productListPerCustomerID;
  }

  public long getSizeDefinitionLinkID() {
    return sizeDefinitionLinkID;
  }

  public void setSizeDefinitionLinkID(long sizeDefinitionLinkID) {
    this.sizeDefinitionLinkID = sizeDefinitionLinkID;
  }

  public long getWearerEmploymentLinkID() {
    return wearerEmploymentLinkID;
  }

  public void setWearerEmploymentLinkID(long wearerEmploymentLinkID) {
    this.wearerEmploymentLinkID = wearerEmploymentLinkID;
  }

}
