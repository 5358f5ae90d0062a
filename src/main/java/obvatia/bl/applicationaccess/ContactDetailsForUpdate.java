/*
 * Serializable carrier that groups the values used when updating a contact: contact, resolution
 * and system-user IDs plus display values for the call number, resolution, customer and
 * department. It has no logic and is filled only through its setters.
 */
package obvatia.bl.applicationaccess;


public class ContactDetailsForUpdate implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The IDs are primitive longs, so an ID that was never set reads as 0, not null. Callers
	 * cannot tell "unset" from an actual 0.
	 */
	private long contactID;
	private long contactResolutionID;
	/**
	 * The user name and systemUserID are stored side by side without any link between them, so
	 * callers must keep the pair consistent.
	 */
	private String systemUserName;
	private long callNumber;
	private String contactResolutionDescription;
	private String customerName;
	/**
	 * Each number here is stored next to its display text, customerName for this one and
	 * departmentDescription for departmentNumber, and the class never checks that a pair matches.
	 */
	private long customerNumber;
	private String departmentDescription;
	private long departmentNumber;
	private long systemUserID;

	public ContactDetailsForUpdate() {
	}

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getContactResolutionID() {
		return contactResolutionID;
	}

	public void setContactResolutionID(long contactResolutionID) {
		this.contactResolutionID = contactResolutionID;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public String getContactResolutionDescription() {
		return contactResolutionDescription;
	}

	public void setContactResolutionDescription(String contactResolutionDescription) {
		this.contactResolutionDescription = contactResolutionDescription;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

}
