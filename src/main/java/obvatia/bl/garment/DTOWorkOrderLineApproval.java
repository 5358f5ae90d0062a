/*
 * Serializable row that pairs a work order line ID and its work order ID with three int
 * quantities: requested, cancelled, and still to cancel.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a DTOWorkOrderLineApproval.
 */
public class DTOWorkOrderLineApproval implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cancelledQty;
	private int requestedQty;
	/**
	 * Stored independently of the requested and cancelled quantities. No relation between the
	 * three is enforced here.
	 */
	private int toCancelQty;
	private long wolID;
	private long workOrderID;

	public int getCancelledQty() {
		return cancelledQty;
	}

	public void setCancelledQty(int cancelledQty) {
		this.cancelledQty = cancelledQty;
	}

	public int getRequestedQty() {
		return requestedQty;
	}

	public void setRequestedQty(int requestedQty) {
		this.requestedQty = requestedQty;
	}

	public int getToCancelQty() {
		return toCancelQty;
	}

	public void setToCancelQty(int toCancelQty) {
		this.toCancelQty = toCancelQty;
	}

	public long getWolID() {
		return wolID;
	}

	public void setWolID(long wolID) {
		this.wolID = wolID;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

}
