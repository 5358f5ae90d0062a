/*
 * Holds a contact person's name, phone, mobile, fax and e-mail, a function, a number and an active
 * flag, plus owner links stored as plain IDs to a customer, a customer address and a supplier. It
 * implements IPOChild and adds no logic beyond storing and returning fields.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: contact person record, with the fields its persistence delegate reads and writes.
 */
public class ContactPerson extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;
	/**
	 * The three owner links are primitive longs defaulting to 0, so a contact with no owner set
	 * reads as 0 for each; nothing here stops more than one being set.
	 */
	private long customerID;
	private long customerAddressID;
	private long supplierID;
	/**
	 * Both role flags default to false and are independent of each other and of active.
	 */
	private boolean invoiceContact;
	private boolean statementContact;

	private boolean active;
	private ContactPersonFunction contactPersonFunction;
	/**
	 * Primitive int, 0 when unset.
	 */
	private int contactPersonNumber;
	/**
	 * The accessors are getEMail and setEMail, so bean tools see the property as EMail, not eMail,
	 * when binding by name.
	 */
	private String eMail;
	private String fax;
	private String mobilePhone;
	private String name;
	private String phone;

	public ContactPerson() {
		super();
	}

	public ContactPerson(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Uses the get prefix for a boolean, so callers must call getActive, not isActive.
	 */
	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ContactPersonFunction getContactPersonFunction() {
		return contactPersonFunction;
	}

	public void setContactPersonFunction(ContactPersonFunction contactPersonFunction) {
		this.contactPersonFunction = contactPersonFunction;
	}

	public int getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(int contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerAddressID() {
		return customerAddressID;
	}

	public void setCustomerAddressID(long customerAddressID) {
		this.customerAddressID = customerAddressID;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public boolean isInvoiceContact() {
		return invoiceContact;
	}

	public void setInvoiceContact(boolean invoiceContact) {
		this.invoiceContact = invoiceContact;
	}

	public boolean isStatementContact() {
		return statementContact;
	}

	public void setStatementContact(boolean statementContact) {
		this.statementContact = statementContact;
	}

}
