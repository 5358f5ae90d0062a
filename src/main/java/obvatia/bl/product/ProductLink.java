/*
 * Persistent record with no fields of its own; fillDefaultValues sets nothing, so it carries only
 * its inherited state.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductLink.
 */
public class ProductLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ProductLink() {
	}

	public ProductLink(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
