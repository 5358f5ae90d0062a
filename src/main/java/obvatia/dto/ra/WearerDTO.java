/*
 * Holds one wearer's numeric id and customer id, text wearer number, first and last name, and
 * numeric ids for department, locker and function, as plain read-write properties.
 */
package obvatia.dto.ra;


/**
 * A wearer with his garment inventory, as the Route Assistant downloads it.
 */
public class WearerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long customerID;
	/**
	 * Text, so a wearer number such as 0042 keeps its leading zeros; null until set, as are both
	 * names.
	 */
	private String wearerNumber;
	private String firstName;
	private String lastName;
	/**
	 * These links are plain long ids, not objects; each reads 0 when never set, and this class
	 * does not check that the id exists.
	 */
	private long departmentID;
	private long lockerID;
	private long functionID;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(String wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getLockerID() {
		return lockerID;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public long getFunctionID() {
		return functionID;
	}

	public void setFunctionID(long functionID) {
		this.functionID = functionID;
	}

}
