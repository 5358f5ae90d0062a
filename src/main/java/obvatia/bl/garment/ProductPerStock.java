/*
 * Declares ProductPerStock as a persistent object with no own fields; only the id constructor sets
 * anything.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductPerStock.
 */
public class ProductPerStock extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ProductPerStock() {
	}

	public ProductPerStock(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
