package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a CustomerResidentialSettings.
 */
public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String cappedClientInvoice;
	private String rentForClients;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCappedClientInvoice() {
		return cappedClientInvoice;
	}

	public void setCappedClientInvoice(String cappedClientInvoice) {
		this.cappedClientInvoice = cappedClientInvoice;
	}

	public String getRentForClients() {
		return rentForClients;
	}

	public void setRentForClients(String rentForClients) {
		this.rentForClients = rentForClients;
	}

}
