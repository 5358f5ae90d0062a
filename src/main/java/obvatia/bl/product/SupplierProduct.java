/*
 * Persistent record of a supplier product that holds its actual price as a SupplierProductPrice
 * object; the reference is null until setActualPrice is called.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SupplierProduct.
 */
public class SupplierProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private SupplierProductPrice actualPrice;

	public SupplierProduct() {
	}

	public SupplierProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public SupplierProductPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(SupplierProductPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

}
