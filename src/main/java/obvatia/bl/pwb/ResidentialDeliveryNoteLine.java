/*
 * A residential delivery note line record that adds no fields to PersistentObject and can be made
 * empty or for a given ID.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ResidentialDeliveryNoteLine.
 */
public class ResidentialDeliveryNoteLine extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ResidentialDeliveryNoteLine() {
	}

	public ResidentialDeliveryNoteLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
