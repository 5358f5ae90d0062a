/*
 * Links one department, by its id, code and description, to the customer id it belongs to, as a
 * serializable bean whose accessors pass values in and out without checks.
 */
package obvatia.dto.la;


/**
 * A customer department that a Linen Assistant web user may work for.
 */
public class LAWebUserDepartmentDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are plain longs that stay 0 when never set.
	 */
	private long departmentID;
	private long customerID;
	private String code;
	private String description;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
