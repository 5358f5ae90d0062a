package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a VStockRoomPerRoute.
 */
public class VStockRoomPerRoute extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * Declares no fields of its own; an instance carries only what it inherits.
	 */
	public VStockRoomPerRoute() {
	}

	public VStockRoomPerRoute(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
