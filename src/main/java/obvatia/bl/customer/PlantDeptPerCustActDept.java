/*
 * Has the fields of PlantDeptPerCustAct plus a department, linking a customer and an activity by
 * id to a plant department, an internal business unit, a department and a processing business unit
 * id. The two classes share no code, so a change to one is not carried over to the other.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

/**
 * Persistent object: plant dept per cust act dept record, with the fields its persistence delegate reads and writes.
 */
public class PlantDeptPerCustActDept extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long activityID;
	private long customerID;
	/**
	 * department and plantDepartment are separate DTOCodeDesc fields; setting one leaves the other
	 * untouched.
	 */
	private DTOCodeDesc department;
	private DTOCodeDesc internalBusinessUnit;
	private DTOCodeDesc plantDepartment;
	/**
	 * A long id, 0 until set, unlike the internal business unit above, which is a DTOCodeDesc.
	 */
	private long processingBusinessUnitID;

	public PlantDeptPerCustActDept() {
		super();
	}

	public PlantDeptPerCustActDept(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getActivityID() {
		return activityID;
	}

	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public DTOCodeDesc getDepartment() {
		return department;
	}

	public void setDepartment(DTOCodeDesc department) {
		this.department = department;
	}

	public DTOCodeDesc getInternalBusinessUnit() {
		return internalBusinessUnit;
	}

	public void setInternalBusinessUnit(DTOCodeDesc internalBusinessUnit) {
		this.internalBusinessUnit = internalBusinessUnit;
	}

	public DTOCodeDesc getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(DTOCodeDesc plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public long getProcessingBusinessUnitID() {
		return processingBusinessUnitID;
	}

	public void setProcessingBusinessUnitID(long processingBusinessUnitID) {
		this.processingBusinessUnitID = processingBusinessUnitID;
	}
}
