package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Back order of a work order line covered by a purchase requisition (BACKORDERREQUISITIONWOL).
 */
public class BackOrderRequisitionWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;


	/**
	 * No fields of its own; it carries only the state held by PersistentObject.
	 */
	public BackOrderRequisitionWOL() {
	}

	public BackOrderRequisitionWOL(long id) {
		super(id);
	}


}
