package obvatia.bl.customer;


/**
 * Persistent object: customer service costs price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerServiceCostsPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A plain int code; it reads 0 until set, and the setter accepts any value.
	 */
	private int priceType;

	public CustomerServiceCostsPrice() {
		super();
	}

	public CustomerServiceCostsPrice(long id) {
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

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
}
