/*
 * A GenericPrice entry narrowed to a product and a size definition. It adds a price component code
 * and a flag for the last active defined price. Fields are stored as given with no checks.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: general bg protection price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralBgProtectionPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a stored flag: nothing here ensures that just one price carries it.
	 */
	private boolean lastActiveDefinedPrice;
	/**
	 * An int code whose values are not defined in this class.
	 */
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralBgProtectionPrice() {
		super();
	}

	public GeneralBgProtectionPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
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
