package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a CartInfo.
 */
public class CartInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CartInfo() {
	}

	public CartInfo(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
