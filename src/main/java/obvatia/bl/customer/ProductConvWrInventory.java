package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: product conv wr inventory record, with the fields its persistence delegate reads and writes.
 */
public class ProductConvWrInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ProductConvWrInventory() {
		super();
	}

	public ProductConvWrInventory(long id) {
		super(id);
	}

	/**
	 * Declares no fields of its own, so there is nothing here to default.
	 */
	public void fillDefaultValues() {
	}
}
