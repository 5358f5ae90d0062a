package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer delivery scheme per week record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDeliverySchemePerWeek extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CustomerDeliverySchemePerWeek() {
		super();
	}

	public CustomerDeliverySchemePerWeek(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
}
