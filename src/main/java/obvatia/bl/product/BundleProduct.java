/*
 * Carries nothing but the inherited persistent id; no fields are declared and fillDefaultValues is
 * empty.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a BundleProduct.
 */
public class BundleProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public BundleProduct() {
	}

	public BundleProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
