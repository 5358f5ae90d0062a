/*
 * Holds two integer settings of a customer for residential work; each is 0 until set and stored as
 * given, with no range check.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a CustomerResidentialSettings.
 */
public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These are plain ints, so an unset value cannot be told apart from an explicit 0.
	 */
	private int cappedClientInvoice;
	private int rentForClients;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getCappedClientInvoice() {
		return cappedClientInvoice;
	}

	public void setCappedClientInvoice(int cappedClientInvoice) {
		this.cappedClientInvoice = cappedClientInvoice;
	}

	public int getRentForClients() {
		return rentForClients;
	}

	public void setRentForClients(int rentForClients) {
		this.rentForClients = rentForClients;
	}

}
