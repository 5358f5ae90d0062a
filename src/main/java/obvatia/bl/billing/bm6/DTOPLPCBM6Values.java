/*
 * Serializable pair carrying one customer product line and its latest BM6 history row.
 * BM6Service.loadValuesFromDatabase fills it from the last element of retrieveBM6History, so that
 * list's order decides which row lands here.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.billing.PLPCBM6History;
import java.io.Serializable;

/**
 * DTOPLPCBM6Values.
 */
public class DTOPLPCBM6Values implements Serializable {

  private static final long serialVersionUID = 1L;


  /** The latest BM6 history row of the customer product line, null when it has none. */
  private PLPCBM6History lastHistory;
  /**
   * loadValuesFromDatabase sets this even when the line has no history.
   */
  private ProductListPerCustomer productListPerCustomer;

  public PLPCBM6History getLastHistory() {
    return lastHistory;
  }

  public void setLastHistory(PLPCBM6History lastHistory) {
    this.lastHistory = lastHistory;
  }

  public ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }
}
