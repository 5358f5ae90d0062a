/*
 * Serializable holder of one system user: a system user id, user name, full name and employee id,
 * kept by plain accessors with no required order of calls.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PASystemUserDTO.
 */
public class PASystemUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are primitive longs, so an absent value reads as 0, not null.
	 */
	private long systemUserID;
	private String userName;
	private String fullName;
	private long employeeID;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}
}
