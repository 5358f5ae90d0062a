/*
 * Records one PurchaseOrderApproval: a java.sql.Date timestamp, an employee ID, an employee
 * function ID, and a link to the PurchaseOrderHeader it belongs to. It implements IPOChild; each
 * accessor reads or writes one field, and fillDefaultValues leaves everything at Java defaults
 * (null, 0).
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a PurchaseOrderApproval.
 */
public class PurchaseOrderApproval extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * java.sql.Date is mutable and the getter hands back the stored object, so a caller that
	 * alters it alters this record too.
	 */
	private Date approvalTimestamp;
	private long employeeFunctionID;
	private long employeeID;
	private PurchaseOrderHeader purchaseOrderHeader;

	public PurchaseOrderApproval() {
	}

	public PurchaseOrderApproval(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(Date approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public long getEmployeeFunctionID() {
		return employeeFunctionID;
	}

	public void setEmployeeFunctionID(long employeeFunctionID) {
		this.employeeFunctionID = employeeFunctionID;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

}
