/*
 * Persistent record with no fields of its own; it carries only its inherited state, and
 * fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SubstituteProduct.
 */
public class SubstituteProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SubstituteProduct() {
	}

	public SubstituteProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
