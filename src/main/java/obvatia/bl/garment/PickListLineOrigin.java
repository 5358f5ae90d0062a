/*
 * Declares PickListLineOrigin as a field-less persistent object; PickListPickingSequence holds a
 * reference to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a PickListLineOrigin.
 */
public class PickListLineOrigin extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PickListLineOrigin() {
	}

	public PickListLineOrigin(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
