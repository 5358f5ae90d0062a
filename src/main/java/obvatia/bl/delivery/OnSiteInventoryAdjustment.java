/*
 * Holds one inventory correction for the ProductListPerDistributionPoint it refers to: the
 * counting date, an origin code, a quantity, an inventory count and a free-text reference. The
 * quantity and the inventoryCount are separate ints that nothing here derives from each other, so
 * a caller that needs their difference must compute it. Each accessor reads or writes its field
 * directly.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * OnSiteInventoryAdjustment of the delivery, scanning and plant part, written from its callers.
 */
public class OnSiteInventoryAdjustment extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A java.sql.Date, so callers holding a java.util.Date must wrap its millis, e.g. new
   * Date(utilDate.getTime()).
   */
  private Date inventoryDate;
  private int origin;
  private ProductListPerDistributionPoint productListPerDistribPoint;
  private int quantity;
  private String reference;
  private int inventoryCount;

  public OnSiteInventoryAdjustment() {
  }

  public OnSiteInventoryAdjustment(long id) {
    setID(id);
  }

  public Date getInventoryDate() {
    return inventoryDate;
  }

  public int getOrigin() {
    return origin;
  }

  public ProductListPerDistributionPoint getProductListPerDistribPoint() {
    return productListPerDistribPoint;
  }

  public int getQuantity() {
    return quantity;
  }

  public String getReference() {
    return reference;
  }

  public void setInventoryCount(int inventoryCount) {
    this.inventoryCount = inventoryCount;
  }

  public void setInventoryDate(Date inventoryDate) {
    this.inventoryDate = inventoryDate;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
    this.productListPerDistribPoint = productListPerDistribPoint;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public int getInventoryCount() {
    return inventoryCount;
  }
}
