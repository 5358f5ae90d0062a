/*
 * Keeps a customer's EDI settings: an accounting string, a requisition number, a group, an integer
 * method code and a contact person. Unlike most sibling records, it points to its customer by the
 * raw customerID rather than a Customer reference. That link is therefore a number the caller
 * resolves, not an object it can follow.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer ediinfo record, with the fields its persistence delegate reads and writes.
 */
public class CustomerEDIInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String accountingString;
	private ContactPerson contactPerson;
	/**
	 * A plain long, so an unset record reads 0 here rather than null.
	 */
	private long customerID;
	private String ediGroup;
	/**
	 * An int code whose allowed values are not checked here, and any int is stored as given.
	 */
	private int ediMethod;
	private String requisitionNumber;

	public CustomerEDIInfo() {
		super();
	}

	public CustomerEDIInfo(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setAccountingString(String accountingString) {
		this.accountingString = accountingString;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getEdiGroup() {
		return ediGroup;
	}

	public void setEdiGroup(String ediGroup) {
		this.ediGroup = ediGroup;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}
}
