/*
 * Persistent record with no fields of its own beyond the id that PersistentObject keeps;
 * fillDefaultValues does nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a ShipmentListLineOR.
 */
public class ShipmentListLineOR extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ShipmentListLineOR() {
	}

	public ShipmentListLineOR(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
