/*
 * Persistent record of one numbered box in a clean-room batch. It is linked both to the batch and
 * to that batch's customer record, and CleanroomBatchPKBoxQty lines refer to a box to hold its
 * quantities. The references start null and the box number starts at zero.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a CleanroomBatchPKBox.
 */
public class CleanroomBatchPKBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long boxNumber;
	/**
	 * The flag lives on the record itself, so a box marked deleted is still a full object and is
	 * not removed by this class. It is false until set.
	 */
	private boolean deleted;
	private CleanroomBatch cleanroomBatch;
	private CleanroomBatchCustomer cleanroomBatchCustomer;

	public CleanroomBatchPKBox() {
	}

	public CleanroomBatchPKBox(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(long boxNumber) {
		this.boxNumber = boxNumber;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

}
