/*
 * Holds one sales area as a described persistent object: a code plus the employee responsible for
 * it, both plain fields that stay null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.plant.Employee;

/**
 * Persistent object: sales area record, with the fields its persistence delegate reads and writes.
 */
public class SalesArea extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Holds the Employee object itself rather than its id, so readers get whatever instance the
	 * setter was given, or null.
	 */
	private Employee responsibleEmployee;

	public SalesArea() {
		super();
	}

	public SalesArea(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Employee getResponsibleEmployee() {
		return responsibleEmployee;
	}

	public void setResponsibleEmployee(Employee responsibleEmployee) {
		this.responsibleEmployee = responsibleEmployee;
	}
}
