/*
 * A persistent bean for a cart that holds its last workstation and a delivery Status; both fields
 * start null and change only through their setters.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Status;

/**
 * Data of a Cart.
 */
public class Cart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Workstation lastWorkstation;
	private Status status;

	public Cart() {
	}

	public Cart(long id) {
		super(id);
	}

	/**
	 * Does nothing, so no defaults are filled and both fields keep their current values.
	 */
	public void fillDefaultValues() {
	}

	public Workstation getLastWorkstation() {
		return lastWorkstation;
	}

	public void setLastWorkstation(Workstation lastWorkstation) {
		this.lastWorkstation = lastWorkstation;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
