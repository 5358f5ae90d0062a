/*
 * Gathers the inputs for creating a unique item into one carrier object: business unit, currency,
 * customer, finishing method, primary ID code, product, remark, size definition, supplier and two
 * element IDs. It is neither persistent nor Serializable, it holds no ID of its own, and every
 * getter returns exactly what its setter stored.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

/**
 * DTOUniqueItemServiceCreateHelper of the delivery, scanning and plant part, written from its callers.
 */
public class DTOUniqueItemServiceCreateHelper {

  /**
   * Object references stay null until set, and nothing here requires any of them to be filled
   * before the getters are used.
   */
  private BusinessUnit businessUnit;
  private Currency currency;
  private Customer customer;
  private FinishingMethod finishingMethod;
  /**
   * Stored as given. The class does not trim it or check it for empty or duplicate codes.
   */
  private String primaryIdCode;
  private Product product;
  /**
   * Optional free text that stays null unless setRemark is called.
   */
  private String remark;
  private SizeDefinition sizeDefinition;
  private Supplier supplier;
  /**
   * Both element IDs are primitives that read 0 until set, so this object cannot distinguish "not
   * set" from an explicit 0.
   */
  private long uisForElementId;
  private long uisForSubElementId;

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public Currency getCurrency() {
    return currency;
  }

  public Customer getCustomer() {
    return customer;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public String getPrimaryIdCode() {
    return primaryIdCode;
  }

  public Product getProduct() {
    return product;
  }

  public String getRemark() {
    return remark;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public Supplier getSupplier() {
    return supplier;
  }

  public long getUisForElementId() {
    return uisForElementId;
  }

  public long getUisForSubElementId() {
    return uisForSubElementId;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setSupplier(Supplier supplier) {
    this.supplier = supplier;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setPrimaryIdCode(String primaryIdCode) {
    this.primaryIdCode = primaryIdCode;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setUisForElementId(long uisForElementId) {
    this.uisForElementId = uisForElementId;
  }

  public void setUisForSubElementId(long uisForSubElementId) {
    this.uisForSubElementId = uisForSubElementId;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
