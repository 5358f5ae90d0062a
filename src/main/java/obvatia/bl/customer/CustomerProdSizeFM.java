/*
 * Records a quantity for one combination of customer, product, size definition and finishing
 * method. Besides the id-based constructors, a five-argument constructor fills every field at
 * once, and each field also has a plain setter. fillDefaultValues sets nothing, so an empty record
 * has null references and a quantity of 0.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer prod size fm record, with the fields its persistence delegate reads and writes.
 */
public class CustomerProdSizeFM extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private Customer customer;
	private obvatia.bl.product.Product product;
	private obvatia.bl.product.SizeDefinition sizeDefinition;
	private obvatia.bl.product.FinishingMethod finishingMethod;
	/**
	 * No range check is applied, so a quantity of 0 or below is stored as given.
	 */
	private int quantity;


	public CustomerProdSizeFM() {
		super();
	}

	public CustomerProdSizeFM(long id) {
		super(id);
	}

	/** The quantity of the customer's product, size and finishing method. */
	public CustomerProdSizeFM(Customer customer, obvatia.bl.product.Product product, obvatia.bl.product.SizeDefinition sizeDefinition,
			obvatia.bl.product.FinishingMethod finishingMethod, int quantity) {
		// Calls the no-argument super constructor, so this constructor supplies no id to the
		// record.
		super();
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
		this.quantity = quantity;
	}

	public void fillDefaultValues() {
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public obvatia.bl.product.Product getProduct() {
		return product;
	}

	public void setProduct(obvatia.bl.product.Product product) {
		this.product = product;
	}

	public obvatia.bl.product.SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(obvatia.bl.product.SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public obvatia.bl.product.FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(obvatia.bl.product.FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
