/*
 * Holds one customer reissue price on top of the fields inherited from GenericPrice: the customer,
 * the parent ProductListPerCustomer, the product and its size definition. Each accessor reads or
 * writes its own field directly, with no checks or conversion.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: customer reissue price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerReissuePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * All four references start as null. fillDefaultValues sets none of them, so they stay null
	 * until their setters run, and each setter stores the given object itself.
	 */
	private Customer customer;
	private ProductListPerCustomer parentPriceObject;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerReissuePrice() {
		super();
	}

	public CustomerReissuePrice(long id) {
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

	public ProductListPerCustomer getParentPriceObject() {
		return parentPriceObject;
	}

	public void setParentPriceObject(ProductListPerCustomer parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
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
