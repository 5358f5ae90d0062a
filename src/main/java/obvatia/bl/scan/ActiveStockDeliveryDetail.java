/*
 * Holds one detail line of an active stock delivery: the delivery it belongs to, a stock location,
 * a numeric detail code, a product with size definition, and a string ID. As an IPOChild it is a
 * child record of its delivery. Its fields get no defaults beyond Java's and no checks.
 */
package obvatia.bl.scan;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * ActiveStockDeliveryDetail of the delivery, scanning and plant part, written from its callers.
 */
public class ActiveStockDeliveryDetail extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Parent reference; setting it does not add this detail to any list of the delivery.
   */
  private ActiveStockDelivery activeStockDelivery;
  private ActiveStockLocation activeStockLocation;
  /**
   * An int code whose values are not defined in this class; it reads 0 until set.
   */
  private int detailInfo;
  private Product substrProduct;
  private SizeDefinition substrSizedefinition;
  /**
   * Held as text, unlike the numeric ID that setID stores in the inherited persistent data.
   */
  private String uniqueID;

  public ActiveStockDeliveryDetail() {
  }

  public ActiveStockDeliveryDetail(long id) {
    setID(id);
  }

  public ActiveStockDelivery getActiveStockDelivery() {
    return activeStockDelivery;
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  public int getDetailInfo() {
    return detailInfo;
  }

  public Product getSubstrProduct() {
    return substrProduct;
  }

  public SizeDefinition getSubstrSizedefinition() {
    return substrSizedefinition;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public void setActiveStockDelivery(ActiveStockDelivery activeStockDelivery) {
    this.activeStockDelivery = activeStockDelivery;
  }

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public void setDetailInfo(int detailInfo) {
    this.detailInfo = detailInfo;
  }

  public void setSubstrProduct(Product substrProduct) {
    this.substrProduct = substrProduct;
  }

  public void setSubstrSizedefinition(SizeDefinition substrSizedefinition) {
    this.substrSizedefinition = substrSizedefinition;
  }

  public void setUniqueID(String uniqueID) {
    this.uniqueID = uniqueID;
  }
}
