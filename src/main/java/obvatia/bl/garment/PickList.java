/*
 * Declares PickList as a field-less persistent object; PickListLineAS and PickListPickingSequence
 * hold references to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a PickList.
 */
public class PickList extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PickList() {
	}

	public PickList(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
