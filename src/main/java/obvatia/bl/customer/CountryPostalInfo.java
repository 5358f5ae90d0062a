package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: country postal info record, with the fields its persistence delegate reads and writes.
 */
public class CountryPostalInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CountryPostalInfo() {
		super();
	}

	public CountryPostalInfo(long id) {
		super(id);
	}

	/**
	 * Nothing to default: the class has no fields beyond those it inherits.
	 */
	public void fillDefaultValues() {
	}
}
