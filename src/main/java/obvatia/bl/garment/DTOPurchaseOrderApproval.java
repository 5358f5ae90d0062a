/*
 * Carries the details of one purchase order approval: its timestamp, the approving user's full
 * name, and the employee's name, number, and function code and description. Each value has a plain
 * accessor pair; nothing is checked or derived.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import java.sql.Date;

/**
 * Data of a DTOPurchaseOrderApproval.
 */
public class DTOPurchaseOrderApproval extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOPurchaseOrderApproval() {
	}

	/**
	 * Sets only the inherited ID; every String and the timestamp start null.
	 */
	public DTOPurchaseOrderApproval(long id) {
		setID(id);
	}

	/**
	 * Typed as java.sql.Date rather than java.sql.Timestamp, so through JDBC it maps to a DATE
	 * value; the object is stored by reference, so later changes to the passed Date show here.
	 */
	private Date approvalTimestamp;
	private String approvalUserFullName;
	private String employeeFunctionCode;
	private String employeeFunctionDescription;
	private String employeeName;
	/**
	 * A String, so leading zeros are kept, e.g. "007" stays "007" rather than becoming 7.
	 */
	private String employeeNumber;

	public Date getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(Date approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public String getApprovalUserFullName() {
		return approvalUserFullName;
	}

	public void setApprovalUserFullName(String approvalUserFullName) {
		this.approvalUserFullName = approvalUserFullName;
	}

	public String getEmployeeFunctionCode() {
		return employeeFunctionCode;
	}

	public void setEmployeeFunctionCode(String employeeFunctionCode) {
		this.employeeFunctionCode = employeeFunctionCode;
	}

	public String getEmployeeFunctionDescription() {
		return employeeFunctionDescription;
	}

	public void setEmployeeFunctionDescription(String employeeFunctionDescription) {
		this.employeeFunctionDescription = employeeFunctionDescription;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

}
