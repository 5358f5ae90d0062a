package obvatia.bl.garment;

import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Image.
 */
public class Image extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public Image() {
	}

	public Image(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private WebServiceTransaction webServiceTransaction;
	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

}
