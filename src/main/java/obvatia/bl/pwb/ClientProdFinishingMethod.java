/*
 * Links a client and a product with a code, and carries a description through
 * PersistentObjectDesc; it implements IPOChild.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.Product;

/**
 * Data of a ClientProdFinishingMethod.
 */
public class ClientProdFinishingMethod extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the inherited description, and neither value is checked for uniqueness here.
	 */
	private String code;
	private Client client;
	private Product product;

	public ClientProdFinishingMethod() {
	}

	public ClientProdFinishingMethod(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
