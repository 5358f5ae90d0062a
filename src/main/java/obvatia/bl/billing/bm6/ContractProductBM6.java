/*
 * Persistent record tying a customer product line to a BM6 level code and the date from which that
 * level counts. BM6Service fills it in place through its contract product delegate. It counts a
 * record with a given id as existing when that delegate returns update info for it.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * The Billing Method 6 level of a customer's product line (PLPC) from a start date on.
 */
public class ContractProductBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ContractProductBM6() {
    super();
  }

  public ContractProductBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  private obvatia.bl.customer.ProductListPerCustomer productListPerCustomer;
  /**
   * Kept as the bare code string; FactorsBM6.setLevelBM6(String) turns such a code into a LevelBM6
   * whose one-off multiplier stays unset.
   */
  private String levelBM6;
  /**
   * A java.sql.Date, so the value carries a day and no time of day.
   */
  private java.sql.Date startDate;

  public obvatia.bl.customer.ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(obvatia.bl.customer.ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }

  /** The level code (FactorsBM6/LevelBM6 code). */
  public String getLevelBM6() {
    return levelBM6;
  }

  public void setLevelBM6(String levelBM6) {
    this.levelBM6 = levelBM6;
  }

  public java.sql.Date getStartDate() {
    return startDate;
  }

  public void setStartDate(java.sql.Date startDate) {
    this.startDate = startDate;
  }

}
