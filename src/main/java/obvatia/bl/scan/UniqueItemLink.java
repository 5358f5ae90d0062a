/*
 * Links a unique item's primary ID to its product and to its last wearer employment link; the
 * accessors only store and return these values, with no checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.Product;

/**
 * UniqueItemLink of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemLink extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Only the last link is kept, so each call to the setter replaces the earlier reference.
   */
  private WearerEmploymentLink lastWearerEmploymentLink;
  private Product product;
  private String primaryID;

  public UniqueItemLink() {
  }

  /**
   * Sets only the ID; the other fields stay null.
   */
  public UniqueItemLink(long id) {
    setID(id);
  }

  public WearerEmploymentLink getLastWearerEmploymentLink() {
    return lastWearerEmploymentLink;
  }

  public Product getProduct() {
    return product;
  }

  public void setLastWearerEmploymentLink(WearerEmploymentLink lastWearerEmploymentLink) {
    this.lastWearerEmploymentLink = lastWearerEmploymentLink;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public String getPrimaryID() {
    return primaryID;
  }
}
