/*
 * Persistent out-of-stock restriction that adds no fields of its own to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a OOSRestriction.
 */
public class OOSRestriction extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
