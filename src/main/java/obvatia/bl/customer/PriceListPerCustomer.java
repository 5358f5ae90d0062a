package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: price list per customer record, with the fields its persistence delegate reads and writes.
 */
public class PriceListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public PriceListPerCustomer() {
		super();
	}

	public PriceListPerCustomer(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
}
