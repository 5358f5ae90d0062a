/*
 * Declares PhaseOutWearerInventory as a persistent object with no fields of its own; it carries
 * only the inherited ID, and fillDefaultValues does nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a PhaseOutWearerInventory.
 */
public class PhaseOutWearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PhaseOutWearerInventory() {
	}

	public PhaseOutWearerInventory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
