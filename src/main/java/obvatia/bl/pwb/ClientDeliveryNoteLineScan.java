/*
 * Tracks one scanned unique residential item through delivery notes. It records the note line and
 * time of the item's inscan and of its outscan, whether the item is delayed, a delivery exception
 * code and a box load. Inscan and outscan are separate line references, so an item scanned in on
 * one line can be scanned out on another. inscanBelongsToCurrentClientDeliveryLine is a stored
 * flag and is not computed from those two references.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientDeliveryNoteLineScan.
 */
public class ClientDeliveryNoteLineScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxLoad;
	private boolean delayed;
	/**
	 * Delivery exception as an int code, 0 until set.
	 */
	private int deliveryException;
	private boolean inscanBelongsToCurrentClientDeliveryLine;
	private ClientDeliveryNoteLine inscanClientDeliveryNoteLine;
	/**
	 * Both timestamps start as null, and nothing in this class sets either one.
	 */
	private Timestamp inscanTimestamp;
	private ClientDeliveryNoteLine outscanClientDeliveryNoteLine;
	private Timestamp outscanTimestamp;
	private UniqueResidentialItem uniqueResidentialItem;

	public ClientDeliveryNoteLineScan() {
	}

	public ClientDeliveryNoteLineScan(long id) {
		setID(id);
	}

	/**
	 * Sets nothing: booleans stay false, ints stay 0, and every reference stays null.
	 */
	public void fillDefaultValues() {
	}

	public int getBoxLoad() {
		return boxLoad;
	}

	public void setBoxLoad(int boxLoad) {
		this.boxLoad = boxLoad;
	}

	public boolean isDelayed() {
		return delayed;
	}

	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}

	public int getDeliveryException() {
		return deliveryException;
	}

	public void setDeliveryException(int deliveryException) {
		this.deliveryException = deliveryException;
	}

	public boolean isInscanBelongsToCurrentClientDeliveryLine() {
		return inscanBelongsToCurrentClientDeliveryLine;
	}

	public void setInscanBelongsToCurrentClientDeliveryLine(boolean inscanBelongsToCurrentClientDeliveryLine) {
		this.inscanBelongsToCurrentClientDeliveryLine = inscanBelongsToCurrentClientDeliveryLine;
	}

	public ClientDeliveryNoteLine getInscanClientDeliveryNoteLine() {
		return inscanClientDeliveryNoteLine;
	}

	public void setInscanClientDeliveryNoteLine(ClientDeliveryNoteLine inscanClientDeliveryNoteLine) {
		this.inscanClientDeliveryNoteLine = inscanClientDeliveryNoteLine;
	}

	public Timestamp getInscanTimestamp() {
		return inscanTimestamp;
	}

	public void setInscanTimestamp(Timestamp inscanTimestamp) {
		this.inscanTimestamp = inscanTimestamp;
	}

	public ClientDeliveryNoteLine getOutscanClientDeliveryNoteLine() {
		return outscanClientDeliveryNoteLine;
	}

	public void setOutscanClientDeliveryNoteLine(ClientDeliveryNoteLine outscanClientDeliveryNoteLine) {
		this.outscanClientDeliveryNoteLine = outscanClientDeliveryNoteLine;
	}

	public Timestamp getOutscanTimestamp() {
		return outscanTimestamp;
	}

	public void setOutscanTimestamp(Timestamp outscanTimestamp) {
		this.outscanTimestamp = outscanTimestamp;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

}
