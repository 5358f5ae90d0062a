/*
 * Holds one customer sales price on top of GenericPrice: the customer as a numeric id, plus the
 * product and size definition as object references.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: customer sales price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerSalesPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the Product and SizeDefinition fields, the customer is a plain long id that reads 0
	 * on a new record until setCustomerID runs.
	 */
	private long customerID;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerSalesPrice() {
		super();
	}

	public CustomerSalesPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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
