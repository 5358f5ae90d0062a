package obvatia.bl.customer.containerbilling;


/**
 * Persistent object: customer container rent price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerContainerRentPrice extends CustomerContainerPrice {

	/**
	 * Adds no fields. It differs from CustomerContainerPrice only by its type, and keeps the same
	 * bill link.
	 */
	private static final long serialVersionUID = 1L;


	public CustomerContainerRentPrice() {
		super();
	}

	public CustomerContainerRentPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
}
