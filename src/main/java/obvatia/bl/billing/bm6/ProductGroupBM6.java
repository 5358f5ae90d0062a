package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * A product group billed by Billing Method 6: its id is the product group's id, and its row marks
 * the group as BM6 (BM6Service.isProductGroupBM6).
 */
public class ProductGroupBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ProductGroupBM6() {
    super();
  }

  /**
   * BM6Service builds it from the product group id to test and load the group's settings.
   */
  public ProductGroupBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
