package obvatia.bl.customer;


/**
 * Persistent object: customer stmt handling price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerStmtHandlingPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public CustomerStmtHandlingPrice() {
		super();
	}

	public CustomerStmtHandlingPrice(long id) {
		super(id);
	}

	/**
	 * The class declares no fields of its own, so there is nothing here to set.
	 */
	public void fillDefaultValues() {
	}
}
