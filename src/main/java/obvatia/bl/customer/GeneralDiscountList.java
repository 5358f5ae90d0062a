package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: general discount list record, with the fields its persistence delegate reads and writes.
 */
public class GeneralDiscountList extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GeneralDiscountList() {
		super();
	}

	public GeneralDiscountList(long id) {
		super(id);
	}

	/**
	 * No fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
