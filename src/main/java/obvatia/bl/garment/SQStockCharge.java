/*
 * Plain mutable record, persisted through PersistentObject, that holds one int quantity linked to
 * a StatusQuoHeader; the quantity starts at 0 and the header null until set, since
 * fillDefaultValues does nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a SQStockCharge.
 */
public class SQStockCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int quantity;
	private StatusQuoHeader statusQuoHeader;

	public SQStockCharge() {
	}

	public SQStockCharge(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

}
