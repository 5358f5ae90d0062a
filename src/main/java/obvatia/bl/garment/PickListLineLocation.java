/*
 * Declares PickListLineLocation as a field-less persistent object; PickListPickingSequence holds a
 * reference to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a PickListLineLocation.
 */
public class PickListLineLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PickListLineLocation() {
	}

	public PickListLineLocation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
