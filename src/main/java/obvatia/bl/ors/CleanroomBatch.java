/*
 * Persistent record of a clean-room batch holding a batch number and an integer status. Both start
 * at zero, because the id constructor sets only the id and fillDefaultValues is empty.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a CleanroomBatch.
 */
public class CleanroomBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private long cleanRoomBatchNumber;

	public long getCleanRoomBatchNumber() {
		return cleanRoomBatchNumber;
	}

	public void setCleanRoomBatchNumber(long cleanRoomBatchNumber) {
		this.cleanRoomBatchNumber = cleanRoomBatchNumber;
	}

	private int batchStatus;

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}
}
