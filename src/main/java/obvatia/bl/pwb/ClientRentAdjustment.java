package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientRentAdjustment.
 */
public class ClientRentAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public ClientRentAdjustment() {
	}

	/**
	 * Sets only the ID. Every other field keeps its default.
	 */
	public ClientRentAdjustment(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
