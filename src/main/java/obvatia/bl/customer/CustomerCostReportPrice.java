package obvatia.bl.customer;


/**
 * Persistent object: customer cost report price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerCostReportPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field added to GenericPrice; null until set.
	 */
	private ProductListPerCustomer productListPerCustomer;

	public CustomerCostReportPrice() {
		super();
	}

	public CustomerCostReportPrice(long id) {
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
