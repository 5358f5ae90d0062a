package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Back order of a work order line covered by a purchase order line (BACKORDERPURCHASEORDERWOL).
 */
public class BackOrderPurchaseOrderWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * No fields of its own; it carries only the state held by PersistentObject.
	 */
	public BackOrderPurchaseOrderWOL() {
	}

	public BackOrderPurchaseOrderWOL(long id) {
		super(id);
	}


}
