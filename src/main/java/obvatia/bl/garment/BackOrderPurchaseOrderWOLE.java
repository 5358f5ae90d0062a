package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Back order of a work order line emblem covered by a purchase order line (BACKORDERPURCHASEORDERWOLE).
 */
public class BackOrderPurchaseOrderWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * No fields of its own; it carries only the state held by PersistentObject.
	 */
	public BackOrderPurchaseOrderWOLE() {
	}

	public BackOrderPurchaseOrderWOLE(long id) {
		super(id);
	}


}
