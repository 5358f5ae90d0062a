/*
 * Ties a customer and an activity, both held as raw long ids, to a plant department and an
 * internal business unit held as code-and-description objects, plus a processing business unit id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

/**
 * Persistent object: plant dept per cust act record, with the fields its persistence delegate reads and writes.
 */
public class PlantDeptPerCustAct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are plain longs, 0 when unset; no object is loaded or checked against them here.
	 */
	private long activityID;
	private long customerID;
	/**
	 * A DTOCodeDesc value rather than a full business object, so only what that type carries is
	 * available here.
	 */
	private DTOCodeDesc internalBusinessUnit;
	private DTOCodeDesc plantDepartment;
	private long processingBusinessUnitID;

	public PlantDeptPerCustAct() {
		super();
	}

	public PlantDeptPerCustAct(long id) {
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
