package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: distribution point link record, with the fields its persistence delegate reads and writes.
 */
public class DistributionPointLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DistributionPointLink() {
		super();
	}

	public DistributionPointLink(long id) {
		super(id);
	}

	/**
	 * No fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
