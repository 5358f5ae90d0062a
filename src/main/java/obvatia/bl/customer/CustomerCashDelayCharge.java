package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer cash delay charge record, with the fields its persistence delegate reads and writes.
 */
public class CustomerCashDelayCharge extends PersistentObject {

	/**
	 * Declares no fields, so it holds only what PersistentObject keeps.
	 */
	private static final long serialVersionUID = 1L;


	public CustomerCashDelayCharge() {
		super();
	}

	public CustomerCashDelayCharge(long id) {
		super(id);
	}

	/**
	 * Empty; there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
