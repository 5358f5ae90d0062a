/*
 * Holds nothing beyond the inherited id; its constructors and empty fillDefaultValues add no
 * state.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderReferenceNumber.
 */
public class WorkOrderReferenceNumber extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderReferenceNumber() {
	}

	public WorkOrderReferenceNumber(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
