package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a OOSAction.
 */
public class OOSAction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public static final int ORDER_ITEMS_FOR_STOCK_REPLENISHMENT = 0; // TODO value

	public OOSAction() {
	}

	public OOSAction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
