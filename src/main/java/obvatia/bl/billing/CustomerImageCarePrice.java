package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * CustomerImageCarePrice.
 */
public class CustomerImageCarePrice extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Customer customer;
  private Product product;
  private SizeDefinition sizeDefinition;
  private Date startDate;

  public CustomerImageCarePrice() {
    super();
  }

  public CustomerImageCarePrice(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

}
