/*
 * An IPOChild persistent record with no fields beyond those it inherits; it can be built empty or
 * for a known ID.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientDeliveryNoteSpecCharge.
 */
public class ClientDeliveryNoteSpecCharge extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public ClientDeliveryNoteSpecCharge() {
	}

	public ClientDeliveryNoteSpecCharge(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
