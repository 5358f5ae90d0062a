/*
 * Carries the filter values for a lookup of active plpc entries on one date: customer, business
 * unit and distribution point IDs, the date, two flags and an int count. Only plain getters and
 * setters; until set, the IDs and count are 0, the flags false and the date null.
 */
package obvatia.bl.delivery;

import java.sql.Date;

public class DTOGetActivePLPCListPerDate {

	private long customerID;
	private Date dateActive;
	private long businessUnitID;
	private long distributionPointID;
	private boolean excludeTM3;
	private int plpcToBeSkipped;
	private boolean addRQA;
	
	public long getCustomerID() {
		return customerID;
	}
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
	public Date getDateActive() {
		return dateActive;
	}
	/**
	 * The java.sql.Date reference is kept as given, not copied, so later changes by the caller
	 * show through the getter.
	 */
	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}
	public long getBusinessUnitID() {
		return businessUnitID;
	}
	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}
	public long getDistributionPointID() {
		return distributionPointID;
	}
	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}
	public boolean isExcludeTM3() {
		return excludeTM3;
	}
	public void setExcludeTM3(boolean excludeTM3) {
		this.excludeTM3 = excludeTM3;
	}
	public int getPlpcToBeSkipped() {
		return plpcToBeSkipped;
	}
	public void setPlpcToBeSkipped(int plpcToBeSkipped) {
		this.plpcToBeSkipped = plpcToBeSkipped;
	}
	public boolean isAddRQA() {
		return addRQA;
	}
	public void setAddRQA(boolean addRQA) {
		this.addRQA = addRQA;
	}
	
	
}
