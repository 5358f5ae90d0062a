package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.webservice.WebServiceTransaction;

/**
 * A finishing method as offered for one product (table PRODUCTFINISHINGMETHOD): the id and code are
 * the finishing method's, the product is the parent.
 */
public class ProductFinishingMethod extends FinishingMethod implements IPOChild {

	private static final long serialVersionUID = 1L;

	private WebServiceTransaction webServiceTransaction;

	public ProductFinishingMethod() {
	}

	/**
	 * The id goes to FinishingMethod, so it is the finishing method's id and not an id of its own.
	 */
	public ProductFinishingMethod(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Returns the transaction last set, or null, since neither constructor sets it.
	 */
	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	/**
	 * The parent product. It is not set by either constructor, so it stays null until setProduct
	 * is called.
	 */
	private Product product;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
