package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: supplier del days record, with the fields its persistence delegate reads and writes.
 */
public class SupplierDelDays extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SupplierDelDays() {
		super();
	}

	public SupplierDelDays(long id) {
		super(id);
	}

	/**
	 * Has no fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
