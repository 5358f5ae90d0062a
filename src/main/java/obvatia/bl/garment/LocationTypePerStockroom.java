/*
 * Persistent record that adds no fields of its own to PersistentObject, so it carries only what
 * the base class holds.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a LocationTypePerStockroom.
 */
public class LocationTypePerStockroom extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LocationTypePerStockroom() {
	}

	public LocationTypePerStockroom(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
