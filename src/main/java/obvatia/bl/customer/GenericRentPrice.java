package obvatia.bl.customer;


/**
 * Persistent object: generic rent price record, with the fields its persistence delegate reads and writes.
 */
public class GenericRentPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public GenericRentPrice() {
		super();
	}

	public GenericRentPrice(long id) {
		super(id);
	}

	/**
	 * Adds no fields; it differs from GenericPrice only by its type.
	 */
	public void fillDefaultValues() {
	}
}
