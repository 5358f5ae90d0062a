/*
 * A persistent record with no fields of its own beyond what PersistentObject holds; it can be made
 * empty or for a known ID.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ClientRentAdjustmentView.
 */
public class ClientRentAdjustmentView extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ClientRentAdjustmentView() {
	}

	public ClientRentAdjustmentView(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
