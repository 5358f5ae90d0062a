/*
 * Pairs a department number with a description on a persistent row. Both are stored as given, and
 * fillDefaultValues leaves them at 0 and null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: department link record, with the fields its persistence delegate reads and writes.
 */
public class DepartmentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain number, not a reference to a Department object.
	 */
	private long departmentNumber;
	private String description;

	public DepartmentLink() {
		super();
	}

	public DepartmentLink(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
