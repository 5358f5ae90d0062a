package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: delivery point link record, with the fields its persistence delegate reads and writes.
 */
public class DeliveryPointLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DeliveryPointLink() {
		super();
	}

	public DeliveryPointLink(long id) {
		super(id);
	}

	/**
	 * No fields of its own, so there is nothing to default here.
	 */
	public void fillDefaultValues() {
	}
}
