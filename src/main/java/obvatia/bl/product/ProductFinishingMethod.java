package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.webservice.WebServiceTransaction;

/**
 * Data of a ProductFinishingMethod.
 */
public class ProductFinishingMethod extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private WebServiceTransaction webServiceTransaction;

	public ProductFinishingMethod() {
	}

	public ProductFinishingMethod(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
