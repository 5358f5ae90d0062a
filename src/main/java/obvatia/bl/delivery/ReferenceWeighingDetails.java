package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * A product and its quantity in the load that a reference weighing of a customer weighed (REFERENCEWEIGHINGDETAILS);
 * a child of the reference weighing.
 */
public class ReferenceWeighingDetails extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * This is the back link to the parent weighing. Neither setter touches the parent's detail list,
   * so the caller must set both sides.
   */
  private ReferenceWeighing referenceWeighing;
  private Product product;
  /**
   * A whole count, unlike the parent's double weight. It is 0 until set.
   */
  private int quantity;

  public ReferenceWeighingDetails() {
  }

  public ReferenceWeighingDetails(long id) {
    setID(id);
  }

  public ReferenceWeighing getReferenceWeighing() {
    return referenceWeighing;
  }

  public void setReferenceWeighing(ReferenceWeighing referenceWeighing) {
    this.referenceWeighing = referenceWeighing;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }
}
