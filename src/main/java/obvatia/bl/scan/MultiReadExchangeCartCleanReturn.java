/*
 * A serializable pair of a par count and the ID of a product list per distribution point. The
 * product list is held as a long ID, not as the object, so readers must load it themselves.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * MultiReadExchangeCartCleanReturn of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadExchangeCartCleanReturn implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * par is an int, defaulting to 0 until set.
   */
  private int par;
  private long productListPerDistributionPoint;

  public long getProductListPerDistributionPoint() {
    return productListPerDistributionPoint;
  }

  public int getPar() {
    return par;
  }

  public void setPar(int par) {
    this.par = par;
  }

  public void setProductListPerDistributionPoint(long productListPerDistributionPoint) {
    this.productListPerDistributionPoint = productListPerDistributionPoint;
  }
}
