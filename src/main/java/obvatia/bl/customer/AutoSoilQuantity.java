package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: auto soil quantity record, with the fields its persistence delegate reads and writes.
 */
public class AutoSoilQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public AutoSoilQuantity() {
		super();
	}

	public AutoSoilQuantity(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
}
