/*
 * Records what one active stock location contains, namely a customer, product, size definition and
 * finishing method, as a child record of that location. Nothing here checks these references
 * against each other or against the location's multipleStorageAllowed flag.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * ActiveStockLocationContent of the delivery, scanning and plant part, written from its callers.
 */
public class ActiveStockLocationContent extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Parent location; setting it does not register this content with the location, which keeps no
   * list of its contents.
   */
  private ActiveStockLocation activeStockLocation;
  private Customer customer;
  private FinishingMethod finishingMethod;
  private Product product;
  /**
   * Any of the four content references may be null until its setter runs.
   */
  private SizeDefinition sizeDefinition;

  public ActiveStockLocationContent() {
  }

  public ActiveStockLocationContent(long id) {
    setID(id);
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  public Customer getCustomer() {
    return customer;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public Product getProduct() {
    return product;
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

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }
}
