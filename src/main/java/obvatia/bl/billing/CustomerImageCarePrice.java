package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Image-care price of a customer for a product and size: a GenericPrice (price, start date,
 * ratification) of that customer, product and size.
 */
public class CustomerImageCarePrice extends GenericPrice {

  private static final long serialVersionUID = 1L;

  /**
   * The price is for this customer, product and size together; amount, start date and ratification
   * are held by GenericPrice. All three references start null until set.
   */
  private Customer customer;
  private Product product;
  private SizeDefinition sizeDefinition;

  public CustomerImageCarePrice() {
    super();
  }

  public CustomerImageCarePrice(long id) {
    super(id);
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

}
