/*
 * Holds one contact person of a client: name, number, contact type, address, phone, mobile, fax
 * and email. It also records whether this person receives invoices and how invoices are sent to
 * them. It implements IPOChild and refers to its client only by the numeric clientID, not by a
 * Client object.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;

/**
 * Data of a ClientContactPerson.
 */
public class ClientContactPerson extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * The owning client as a long key rather than a reference, so the Client must be looked up by
	 * this ID when it is needed; it starts at 0.
	 */
	private long clientID;
	/**
	 * Contact type as a byte code, 0 until set.
	 */
	private byte contactType;
	private String email;
	private String fax;
	/**
	 * Only a flag: nothing in this class keeps it true for just one contact of a client.
	 */
	private boolean invoiceContactPerson;
	private String mobilePhone;
	private String name;
	private long number;
	private String phone;
	/**
	 * How invoices go to this contact, as an int code that is 0 until set.
	 */
	private int sendInvoiceBy;

	public ClientContactPerson() {
	}

	public ClientContactPerson(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public byte getContactType() {
		return contactType;
	}

	public void setContactType(byte contactType) {
		this.contactType = contactType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

}
