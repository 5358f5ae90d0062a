/*
 * A room known by its room number and linked to a department and a distribution point;
 * ClientResident and ResidentialItemScan refer to it.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.PersistentObject;

/**
 * Data of a DepartmentRoom.
 */
public class DepartmentRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so a room number may hold letters or leading zeros.
	 */
	private String roomNumber;

	public DepartmentRoom() {
	}

	public DepartmentRoom(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	/**
	 * The department and distribution point are declared next to their accessors and are null
	 * until set.
	 */
	private Department department;
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	private DistributionPoint distributionPoint;
	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

}
