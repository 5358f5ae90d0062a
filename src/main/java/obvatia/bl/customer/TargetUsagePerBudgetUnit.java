/*
 * Holds a target usage keyed by plain ids instead of object links: department, budget unit,
 * product, size definition and finishing method, each a long that stays 0 until set.
 * TargetUsagePerBudgetUnitDTO copies these fields to and from its portal form.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: the target usage (items per period) of a product/size/finishing method for one
 * budget unit of a department, from a start date on (table TARGETUSAGEPERBUDGETUNIT).
 */
public class TargetUsagePerBudgetUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long departmentID;
	private long budgetUnitID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * May be null; the DTO maps null to 0 and back.
	 */
	private Date startDate;
	/**
	 * A double, so fractional targets such as 2.5 items are kept as given.
	 */
	private double targetUsage;

	public TargetUsagePerBudgetUnit() {
		super();
	}

	public TargetUsagePerBudgetUnit(long id) {
		super(id);
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getBudgetUnitID() {
		return budgetUnitID;
	}

	public void setBudgetUnitID(long budgetUnitID) {
		this.budgetUnitID = budgetUnitID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public double getTargetUsage() {
		return targetUsage;
	}

	public void setTargetUsage(double targetUsage) {
		this.targetUsage = targetUsage;
	}
}
