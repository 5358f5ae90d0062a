/*
 * A resident client that adds to what Client holds: the dates the resident is active and inactive,
 * a department room, a mobile phone number, a client category and a label name. Each value is
 * stored as given, with no check.
 */
package obvatia.bl.pwb;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientResident.
 */
public class ClientResident extends Client {

	private static final long serialVersionUID = 1L;

	/**
	 * Both dates are java.sql.Date values, null until set, and each is set on its own.
	 */
	private Date dateActive;
	private Date dateInactive;
	private DepartmentRoom departmentRoom;
	private String mobilePhoneNumber;
	private ClientCategory clientCategory;
	private String labelName;

	public ClientResident() {
	}

	/**
	 * Passes the ID to Client's constructor instead of calling setID directly as the other records
	 * here do.
	 */
	public ClientResident(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public DepartmentRoom getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(DepartmentRoom departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public ClientCategory getClientCategory() {
		return clientCategory;
	}

	public void setClientCategory(ClientCategory clientCategory) {
		this.clientCategory = clientCategory;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

}
