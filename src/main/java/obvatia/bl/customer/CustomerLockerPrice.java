package obvatia.bl.customer;


/**
 * Persistent object: customer locker price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerLockerPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until set. It is stored alongside the fields from GenericPrice.
	 */
	private Customer customer;

	/**
	 * The price kind as a bare int. It has no range check and is 0 until set.
	 */
	private int pricetype;

	public CustomerLockerPrice() {
		super();
	}

	public CustomerLockerPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getPricetype() {
		return pricetype;
	}

	public void setPricetype(int pricetype) {
		this.pricetype = pricetype;
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

}
