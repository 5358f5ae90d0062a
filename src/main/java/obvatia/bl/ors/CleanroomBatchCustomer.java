/*
 * Persistent record that gives one CleanroomBatch a customer-level status and a delivery date.
 * CleanroomBatchPKBox and CleanroomBatchPKBoxQty point back to it. Every field is filled only
 * through its setter, since fillDefaultValues does nothing.
 */
package obvatia.bl.ors;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a CleanroomBatchCustomer.
 */
public class CleanroomBatchCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int crbCustomerStatus;
	/**
	 * A java.sql.Date, so it holds the day without a time of day; it stays null until set.
	 */
	private Date deliveryDate;

	public CleanroomBatchCustomer() {
	}

	public CleanroomBatchCustomer(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getCrbCustomerStatus() {
		return crbCustomerStatus;
	}

	public void setCrbCustomerStatus(int crbCustomerStatus) {
		this.crbCustomerStatus = crbCustomerStatus;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	private CleanroomBatch cleanroomBatch;
	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

}
