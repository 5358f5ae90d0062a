/*
 * Persistent record of a garment batch that holds no fields of its own beyond those of
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a GarmentBatch.
 */
public class GarmentBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GarmentBatch() {
	}

	public GarmentBatch(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
