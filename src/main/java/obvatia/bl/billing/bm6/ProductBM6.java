/*
 * Persistent BM6 record whose only own field is the product group settings supplying its default
 * factors; BM6Service.loadDefaultFactorsForProductBM6 sets that link.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * ProductBM6.
 */
public class ProductBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ProductBM6() {
    super();
  }

  public ProductBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  /** The product group settings that supply the default factors. */
  private ProductGroupBM6 productGroupBM6;

  public ProductGroupBM6 getProductGroupBM6() {
    return productGroupBM6;
  }

  public void setProductGroupBM6(ProductGroupBM6 productGroupBM6) {
    this.productGroupBM6 = productGroupBM6;
  }
}
