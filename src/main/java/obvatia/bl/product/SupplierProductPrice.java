/*
 * Persistent record holding one price as a double, declared below the constructors; it starts at
 * 0.0 because fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SupplierProductPrice.
 */
public class SupplierProductPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SupplierProductPrice() {
	}

	public SupplierProductPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
