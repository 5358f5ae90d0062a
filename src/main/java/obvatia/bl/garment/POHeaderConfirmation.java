/*
 * Persistent confirmation of a PurchaseOrderHeader that records the confirming user ID, the
 * confirmation date and the confirmed delivery date.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a POHeaderConfirmation.
 */
public class POHeaderConfirmation extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as java.sql.Date, the same type as confirmedDeliveryDate, and not as a Timestamp.
	 */
	private Date confirmationTimestamp;
	/**
	 * A plain user ID, not a user object; 0 on a new confirmation.
	 */
	private long confirmationUserID;
	private Date confirmedDeliveryDate;
	/**
	 * Reference to the header being confirmed; null until set or loaded.
	 */
	private PurchaseOrderHeader purchaseOrderHeader;

	public POHeaderConfirmation() {
	}

	public POHeaderConfirmation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getConfirmationTimestamp() {
		return confirmationTimestamp;
	}

	public void setConfirmationTimestamp(Date confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public long getConfirmationUserID() {
		return confirmationUserID;
	}

	public void setConfirmationUserID(long confirmationUserID) {
		this.confirmationUserID = confirmationUserID;
	}

	public Date getConfirmedDeliveryDate() {
		return confirmedDeliveryDate;
	}

	public void setConfirmedDeliveryDate(Date confirmedDeliveryDate) {
		this.confirmedDeliveryDate = confirmedDeliveryDate;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

}
