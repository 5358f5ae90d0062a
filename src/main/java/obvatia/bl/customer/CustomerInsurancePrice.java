package obvatia.bl.customer;


/**
 * Persistent object: customer insurance price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerInsurancePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public CustomerInsurancePrice() {
		super();
	}

	public CustomerInsurancePrice(long id) {
		super(id);
	}

	/**
	 * Adds no fields of its own. Every value comes from GenericPrice.
	 */
	public void fillDefaultValues() {
	}
}
