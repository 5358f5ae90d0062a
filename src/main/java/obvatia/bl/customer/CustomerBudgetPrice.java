package obvatia.bl.customer;


/**
 * Persistent object: customer budget price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerBudgetPrice extends GenericPrice {

	/**
	 * Declares no fields; all stored data comes from GenericPrice.
	 */
	private static final long serialVersionUID = 1L;


	public CustomerBudgetPrice() {
		super();
	}

	public CustomerBudgetPrice(long id) {
		super(id);
	}

	/**
	 * Empty; adds no defaults of its own.
	 */
	public void fillDefaultValues() {
	}
}
