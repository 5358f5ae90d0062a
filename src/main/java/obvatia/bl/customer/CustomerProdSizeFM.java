package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer prod size fm record, with the fields its persistence delegate reads and writes.
 */
public class CustomerProdSizeFM extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CustomerProdSizeFM() {
		super();
	}

	public CustomerProdSizeFM(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
}
