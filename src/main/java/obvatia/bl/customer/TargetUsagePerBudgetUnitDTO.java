/*
 * Converts a TargetUsagePerBudgetUnit to a flat serializable form and back through two static
 * methods, copying each id, the usage and the db flag one to one. The start date is the only field
 * that changes shape, passing through ABSDateUtils between java.sql.Date and long.
 */
package obvatia.bl.customer;

import java.io.Serializable;

import obvatia.util.ABSDateUtils;

/**
 * The web-portal form of a TargetUsagePerBudgetUnit: dates as long (ABSDateUtils), plus the db flag
 * ('I', 'U', 'D') that tells the server what to do with it.
 */
public class TargetUsagePerBudgetUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long departmentID;
	private long budgetUnitID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private long startDate;
	private double targetUsage;
	/**
	 * Starts as a blank space, so a DTO built with new and sent without setDbFlag carries ' '
	 * rather than one of the action letters.
	 */
	private char dbFlag = ' ';

	/**
	 * The argument must not be null; its getters are called without a check.
	 */
	public static TargetUsagePerBudgetUnitDTO toTargetUsagePerBudgetUnitDTO(TargetUsagePerBudgetUnit t) {
		TargetUsagePerBudgetUnitDTO dto = new TargetUsagePerBudgetUnitDTO();
		dto.id = t.getID();
		dto.departmentID = t.getDepartmentID();
		dto.budgetUnitID = t.getBudgetUnitID();
		dto.productID = t.getProductID();
		dto.sizeDefinitionID = t.getSizeDefinitionID();
		dto.finishingMethodID = t.getFinishingMethodID();
		// A null date becomes 0, so 0 stands for no date in this form.
		dto.startDate = t.getStartDate() == null ? 0 : ABSDateUtils.fromDateToLong(t.getStartDate());
		dto.targetUsage = t.getTargetUsage();
		dto.dbFlag = t.getDbFlag();
		return dto;
	}

	/**
	 * Builds the object with the DTO's id through the id constructor, so an id of 0 is passed on
	 * as is; dto must not be null.
	 */
	public static TargetUsagePerBudgetUnit toTargetUsagePerBudgetUnit(TargetUsagePerBudgetUnitDTO dto) {
		TargetUsagePerBudgetUnit t = new TargetUsagePerBudgetUnit(dto.id);
		t.setDepartmentID(dto.departmentID);
		t.setBudgetUnitID(dto.budgetUnitID);
		t.setProductID(dto.productID);
		t.setSizeDefinitionID(dto.sizeDefinitionID);
		t.setFinishingMethodID(dto.finishingMethodID);
		// Reverses the 0 rule: 0 gives a null date, and any other value is converted back by
		// ABSDateUtils.
		t.setStartDate(dto.startDate == 0 ? null : ABSDateUtils.fromLongToDate(dto.startDate));
		t.setTargetUsage(dto.targetUsage);
		t.setDbFlag(dto.dbFlag);
		return t;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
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

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public double getTargetUsage() {
		return targetUsage;
	}

	public void setTargetUsage(double targetUsage) {
		this.targetUsage = targetUsage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
