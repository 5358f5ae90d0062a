package obvatia.bl.customer;


/**
 * Persistent object: customer wash price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerWashPrice extends GenericWashPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field of its own; it stays null until setProductListPerCustomer, as
	 * fillDefaultValues leaves it untouched.
	 */
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashPrice() {
		super();
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
