package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Link of an internal purchase order line to the stock delivery order line it serves (IPOLINESDOLINE).
 */
public class IPOLineSDOLine extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public IPOLineSDOLine() {
	}

	/**
	 * Builds the link for a known id and passes it to the PersistentObject constructor.
	 */
	public IPOLineSDOLine(long id) {
		super(id);
	}


}
