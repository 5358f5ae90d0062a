/*
 * Carries one bundle record for a customer: product, size definition, finishing method, a primary
 * ID, a quantity and an outscan date. Each field is a plain value set and read through its
 * accessors, with no validation and no computed state.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * UniqueBundle of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueBundle extends PersistentObject implements Serializable {

  /**
   * Fixed at 1L; changing it stops instances serialized before the change from deserializing.
   */
  private static final long serialVersionUID = 1L;

  private Customer customer;
  private FinishingMethod finishingMethod;
  private Date outscanDate;
  private String primaryID;
  private Product product;
  /**
   * An int that reads 0 until it is set; nothing here rejects zero or negative quantities.
   */
  private int quantity;
  private SizeDefinition sizeDefinition;

  public UniqueBundle() {
  }

  /**
   * Sets only the ID through the inherited setter; every other field keeps its Java default, which
   * is null for the references and 0 for quantity.
   */
  public UniqueBundle(long id) {
    setID(id);
  }

  public Customer getCustomer() {
    return customer;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public Date getOutscanDate() {
    return outscanDate;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public Product getProduct() {
    return product;
  }

  public int getQuantity() {
    return quantity;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setOutscanDate(Date outscanDate) {
    this.outscanDate = outscanDate;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }
}
