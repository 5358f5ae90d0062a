/*
 * Holds three values for one clean-room batch: its ID, its batch number and an integer status. The
 * ID and the number are separate long fields, and all three read 0 until they are set.
 */
package obvatia.dto.ors;

import java.io.Serializable;

/**
 * Data of a DTOCleanroomBatch: a clean-room batch as a search field lists it.
 */
public class DTOCleanroomBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private long cleanroomBatchId;
	private long cleanroomBatchNumber;
	/**
	 * No status values are defined here; the int is passed through as given.
	 */
	private int batchStatus;

	public long getCleanroomBatchId() {
		return cleanroomBatchId;
	}

	public void setCleanroomBatchId(long cleanroomBatchId) {
		this.cleanroomBatchId = cleanroomBatchId;
	}

	public long getCleanroomBatchNumber() {
		return cleanroomBatchNumber;
	}

	public void setCleanroomBatchNumber(long cleanroomBatchNumber) {
		this.cleanroomBatchNumber = cleanroomBatchNumber;
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}
}
