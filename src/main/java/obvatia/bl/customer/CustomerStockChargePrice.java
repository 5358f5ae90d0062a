package obvatia.bl.customer;


/**
 * Persistent object: customer stock charge price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerStockChargePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;
	/**
	 * The only field of its own; it stays null until setCustomer, since fillDefaultValues below
	 * sets nothing.
	 */
	private Customer customer;


	public CustomerStockChargePrice() {
		super();
	}

	public CustomerStockChargePrice(long id) {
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
