package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Easy-care price of a customer's product line (PLPC): a GenericPrice (price, start date,
 * ratification) of one ProductListPerCustomer, read and written by PDCustomerEasyCarePrice.
 */
public class CustomerEasyCarePrice extends GenericPrice {

  private static final long serialVersionUID = 1L;

  /**
   * The product line per customer this price belongs to; amount, start date and ratification are
   * held by GenericPrice.
   */
  private ProductListPerCustomer productListPerCustomer;

  public CustomerEasyCarePrice() {
    super();
  }

  public CustomerEasyCarePrice(long id) {
    super(id);
  }

  public ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }
}
