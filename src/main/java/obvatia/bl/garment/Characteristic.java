/*
 * Holds no fields of its own; its only data is the inherited ID, set by the second constructor
 * through setID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a Characteristic.
 */
public class Characteristic extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Characteristic() {
	}

	public Characteristic(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
