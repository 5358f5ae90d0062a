/*
 * Persistent history row that refers to the customer product line it belongs to through one getter
 * and setter. Its constructors pass to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * A BM6 history row of a customer product line (BillingMethod6Mgr.retrieveBM6History lists them per line).
 */
public class PLPCBM6History extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private obvatia.bl.customer.ProductListPerCustomer productListPerCustomer;

  public obvatia.bl.customer.ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(obvatia.bl.customer.ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }

  public PLPCBM6History() {
    super();
  }

  public PLPCBM6History(long id) {
    super(id);
  }

  /**
   * Sets no defaults, so the product line stays null until it is set.
   */
  public void fillDefaultValues() {
  }

}
