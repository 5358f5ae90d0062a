package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductSizePrice.
 */
public class ProductSizePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ProductSizePrice() {
	}

	public ProductSizePrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
