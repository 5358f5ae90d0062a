package obvatia.bl.customer;


/**
 * Persistent object: generic special charge price record, with the fields its persistence delegate reads and writes.
 */
public class GenericSpecialChargePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public GenericSpecialChargePrice() {
		super();
	}

	public GenericSpecialChargePrice(long id) {
		super(id);
	}

	/**
	 * Adds no fields; GeneralSpecialChargePrice holds the amounts and the percentage.
	 */
	public void fillDefaultValues() {
	}
}
