package obvatia.bl.customer;


/**
 * Persistent object: customer restocking fee price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerRestockingFeePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;
	/**
	 * The only field of its own; it is null until setCustomer is called, since fillDefaultValues
	 * leaves it alone.
	 */
	private Customer customer;


	public CustomerRestockingFeePrice() {
		super();
	}

	public CustomerRestockingFeePrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

}
