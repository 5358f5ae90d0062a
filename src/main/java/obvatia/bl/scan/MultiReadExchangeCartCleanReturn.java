package obvatia.bl.scan;

import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * GENERATED-DRAFT
 */
public class MultiReadExchangeCartCleanReturn {

  private ProductListPerDistributionPoint productListPerDistributionPoint;

  public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
    return productListPerDistributionPoint;
  }
}
