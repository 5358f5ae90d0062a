/*
 * Records one message of an EDI transfer: the table it concerns, its text, the transfer id and two
 * integer statuses; ERPLogMessage has the same shape for ERP tables.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class EDILogMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String eDITableName;
	/**
	 * Both statuses are plain ints with no named values declared here, and both start at 0.
	 */
	private int processStatus;
	private String text;
	private long tranferID;
	private int transferStatus;

	public EDILogMessage() {
	}

	public EDILogMessage(long id) {
		setID(id);
	}

	public String getEDITableName() {
		return eDITableName;
	}

	public void setEDITableName(String eDITableName) {
		this.eDITableName = eDITableName;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTranferID() {
		return tranferID;
	}

	public void setTranferID(long tranferID) {
		this.tranferID = tranferID;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

}
