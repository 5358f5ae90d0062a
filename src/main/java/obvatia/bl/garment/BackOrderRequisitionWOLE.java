package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Back order of a work order line emblem covered by a purchase requisition (BACKORDERREQUISITIONWOLE).
 */
public class BackOrderRequisitionWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * No fields of its own; it carries only the state held by PersistentObject.
	 */
	public BackOrderRequisitionWOLE() {
	}

	public BackOrderRequisitionWOLE(long id) {
		super(id);
	}


}
