/*
 * Gathers what is known about a newly added wearer together with the customer it belongs to: the
 * wearer id and full name, email address and password, the customer id, number, name and language
 * id, and the department description. Values are stored and returned as given.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTONewWearerForMUA.
 */
public class DTONewWearerForMUA implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emailAddress;
	private long customerID;
	private long customerLanguageID;
	private String customerName;
	/**
	 * customerNumber is an int while customerID and customerLanguageID are long, so a caller
	 * copying a long customer number into it must narrow it explicitly.
	 */
	private int customerNumber;
	private String departmentDescription;
	/**
	 * Stored as a plain String and handed back unchanged by getPassword.
	 */
	private String password;
	private String wearerFullName;
	private long wearerID;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerLanguageID() {
		return customerLanguageID;
	}

	public void setCustomerLanguageID(long customerLanguageID) {
		this.customerLanguageID = customerLanguageID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWearerFullName() {
		return wearerFullName;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

}
