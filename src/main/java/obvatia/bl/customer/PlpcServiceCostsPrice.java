package obvatia.bl.customer;


/**
 * Persistent object: plpc service costs price record, with the fields its persistence delegate reads and writes.
 */
public class PlpcServiceCostsPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked int code; 0 until set.
	 */
	private int priceType;
	private ProductListPerCustomer productListPerCustomer;

	public PlpcServiceCostsPrice() {
		super();
	}

	public PlpcServiceCostsPrice(long id) {
		super(id);
	}

	/**
	 * Does not call super, so any GenericPrice defaults are skipped.
	 */
	public void fillDefaultValues() {
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
