/*
 * Persistent record with no fields of its own; the id constructor just assigns the inherited ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a MachineType.
 */
public class MachineType extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public MachineType() {
	}

	public MachineType(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
