/*
 * Carries the choices for ragging residential items in one batch: from/to ranges of client number,
 * customer number and product code, a last-scanned-before value, a flag, a rag reason, three
 * statuses, an int client selection, and the test-run and zero-washes switches.
 * PWBMgr.ragInBatchResidential passes it unchanged to RagInBatchResidentialService; this object
 * only holds the values.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;

/**
 * Data of a RagInBatchResidentialSelectionDTO.
 */
public class RagInBatchResidentialSelectionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two of the statuses travel as IDs, while the out-of-circulation status is a full Status
	 * object; the IDs are 0 until set.
	 */
	private long statusInCirculationID;
	private long statusNotAssignedID;
	private Status statusOutOfCirculation;
	private int clientSelection;
	private Flag flag;
	/**
	 * The from/to numbers are plain ints and are 0 until set; this class does not order or check
	 * the bounds.
	 */
	private int fromClientNumber;
	private int fromCustomerNumber;
	private String fromProductCode;
	/**
	 * Held as a String, not as a date, so its format is whatever the caller writes.
	 */
	private String lastScannedBefore;
	/**
	 * Only the ID of the rag reason is carried.
	 */
	private long ragReasonID;
	private int toClientNumber;
	private int toCustomerNumber;
	private String toProductCode;
	/**
	 * Both switches are false until set.
	 */
	private boolean testRun;
	private boolean zeroWashes;

	public long getStatusInCirculationID() {
		return statusInCirculationID;
	}

	public void setStatusInCirculationID(long statusInCirculationID) {
		this.statusInCirculationID = statusInCirculationID;
	}

	public long getStatusNotAssignedID() {
		return statusNotAssignedID;
	}

	public void setStatusNotAssignedID(long statusNotAssignedID) {
		this.statusNotAssignedID = statusNotAssignedID;
	}

	public Status getStatusOutOfCirculation() {
		return statusOutOfCirculation;
	}

	public void setStatusOutOfCirculation(Status statusOutOfCirculation) {
		this.statusOutOfCirculation = statusOutOfCirculation;
	}

	public int getClientSelection() {
		return clientSelection;
	}

	public void setClientSelection(int clientSelection) {
		this.clientSelection = clientSelection;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public int getFromClientNumber() {
		return fromClientNumber;
	}

	public void setFromClientNumber(int fromClientNumber) {
		this.fromClientNumber = fromClientNumber;
	}

	public int getFromCustomerNumber() {
		return fromCustomerNumber;
	}

	public void setFromCustomerNumber(int fromCustomerNumber) {
		this.fromCustomerNumber = fromCustomerNumber;
	}

	public String getFromProductCode() {
		return fromProductCode;
	}

	public void setFromProductCode(String fromProductCode) {
		this.fromProductCode = fromProductCode;
	}

	public String getLastScannedBefore() {
		return lastScannedBefore;
	}

	public void setLastScannedBefore(String lastScannedBefore) {
		this.lastScannedBefore = lastScannedBefore;
	}

	public long getRagReasonID() {
		return ragReasonID;
	}

	public void setRagReasonID(long ragReasonID) {
		this.ragReasonID = ragReasonID;
	}

	public int getToClientNumber() {
		return toClientNumber;
	}

	public void setToClientNumber(int toClientNumber) {
		this.toClientNumber = toClientNumber;
	}

	public int getToCustomerNumber() {
		return toCustomerNumber;
	}

	public void setToCustomerNumber(int toCustomerNumber) {
		this.toCustomerNumber = toCustomerNumber;
	}

	public String getToProductCode() {
		return toProductCode;
	}

	public void setToProductCode(String toProductCode) {
		this.toProductCode = toProductCode;
	}

	public boolean isTestRun() {
		return testRun;
	}

	public void setTestRun(boolean testRun) {
		this.testRun = testRun;
	}

	public boolean isZeroWashes() {
		return zeroWashes;
	}

	public void setZeroWashes(boolean zeroWashes) {
		this.zeroWashes = zeroWashes;
	}

}
