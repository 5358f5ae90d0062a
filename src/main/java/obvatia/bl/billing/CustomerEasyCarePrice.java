package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * CustomerEasyCarePrice.
 */
public class CustomerEasyCarePrice extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double price;
  private ProductListPerCustomer productListPerCustomer;
  private Date startDate;

  public CustomerEasyCarePrice() {
    super();
  }

  public CustomerEasyCarePrice(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public ProductListPerCustomer getProductListPerCustomer() {
    return productListPerCustomer;
  }

  public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
    this.productListPerCustomer = productListPerCustomer;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

}
