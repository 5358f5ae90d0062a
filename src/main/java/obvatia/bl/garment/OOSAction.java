package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * An action that out-of-stock restrictions (OOSRestriction) of a stockroom can allow or forbid.
 */
public class OOSAction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** The action "order items for stock replenishment" (replenishment work orders). */
	public static final int ORDER_ITEMS_FOR_STOCK_REPLENISHMENT = 1;

	public OOSAction() {
	}

	/**
	 * Only this constructor sets the ID; the no-argument one leaves it at the PersistentObject
	 * default.
	 */
	public OOSAction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
