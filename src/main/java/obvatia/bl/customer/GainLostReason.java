package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: gain lost reason record, with the fields its persistence delegate reads and writes.
 */
public class GainLostReason extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GainLostReason() {
		super();
	}

	public GainLostReason(long id) {
		super(id);
	}

	/**
	 * No fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
