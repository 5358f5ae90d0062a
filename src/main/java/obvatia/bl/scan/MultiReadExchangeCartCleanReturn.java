package obvatia.bl.scan;

import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * MultiReadExchangeCartCleanReturn of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadExchangeCartCleanReturn {

  private long productListPerDistributionPoint;

  public long getProductListPerDistributionPoint() {
    return productListPerDistributionPoint;
  }
}
