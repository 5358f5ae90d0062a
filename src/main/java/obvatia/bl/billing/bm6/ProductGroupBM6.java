package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * ProductGroupBM6.
 */
public class ProductGroupBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ProductGroupBM6() {
    super();
  }

  public ProductGroupBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
