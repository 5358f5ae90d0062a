package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Quantity delivered per wearer inventory line (DELIVEREDQTYPERINVENTORY).
 */
public class DeliveredQtyPerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DeliveredQtyPerInventory() {
	}

	public DeliveredQtyPerInventory(long id) {
		// Hands the ID to the PersistentObject constructor, unlike the sibling classes, which call
		// setID.
		super(id);
	}


}
