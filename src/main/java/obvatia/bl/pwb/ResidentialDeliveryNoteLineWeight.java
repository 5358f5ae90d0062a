/*
 * A record with no fields of its own beyond PersistentObject, which can be made empty or for a
 * given ID.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ResidentialDeliveryNoteLineWeight.
 */
public class ResidentialDeliveryNoteLineWeight extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ResidentialDeliveryNoteLineWeight() {
	}

	public ResidentialDeliveryNoteLineWeight(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
