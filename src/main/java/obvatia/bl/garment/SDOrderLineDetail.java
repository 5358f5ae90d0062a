package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Detail of a stock delivery order line (SDORDERLINEDETAIL).
 */
public class SDOrderLineDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SDOrderLineDetail() {
	}

	public SDOrderLineDetail(long id) {
		// Passes the ID to the superclass constructor; the class has no fields of its own.
		super(id);
	}


}
