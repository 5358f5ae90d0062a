/*
 * Holds one consumption point's id, code and description, together with its department's id, code
 * and description, and sets and reads each value unchanged.
 */
package obvatia.dto.la;


/**
 * A consumption point (distribution point) of a customer department, for the Linen Assistant.
 */
public class LAConsumptionPointDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	/**
	 * The department values are copied in next to the point's own, and nothing here keeps them in
	 * step with the department if it changes later.
	 */
	private long departmentID;
	private String departmentCode;
	private String departmentDescription;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

}
