/*
 * Holds one PickListPickingSequence record: a picking line number, to-pick and picked quantities,
 * a confirmed flag, and links to a PickList, a PickListLine, a PickListLineLocation and a
 * PickListLineOrigin. The accessors only store and return these values. No method keeps the links
 * consistent with each other, so setting pickListLine does not set pickList, and a caller needing
 * both must assign each. It implements IPOChild.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a PickListPickingSequence.
 */
public class PickListPickingSequence extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false; only setConfirmed changes it.
	 */
	private boolean confirmed;
	private long pickingLineNumber;
	/**
	 * Both quantity counts start at 0 and accept any int, negatives included.
	 */
	private int qtyPicked;
	private int qtyToPick;
	private PickList pickList;
	private PickListLine pickListLine;
	private PickListLineLocation pickListLineLocation;
	private PickListLineOrigin pickListLineOrigin;

	public PickListPickingSequence() {
	}

	public PickListPickingSequence(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public long getPickingLineNumber() {
		return pickingLineNumber;
	}

	public void setPickingLineNumber(long pickingLineNumber) {
		this.pickingLineNumber = pickingLineNumber;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public PickList getPickList() {
		return pickList;
	}

	public void setPickList(PickList pickList) {
		this.pickList = pickList;
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public PickListLineLocation getPickListLineLocation() {
		return pickListLineLocation;
	}

	public void setPickListLineLocation(PickListLineLocation pickListLineLocation) {
		this.pickListLineLocation = pickListLineLocation;
	}

	public PickListLineOrigin getPickListLineOrigin() {
		return pickListLineOrigin;
	}

	public void setPickListLineOrigin(PickListLineOrigin pickListLineOrigin) {
		this.pickListLineOrigin = pickListLineOrigin;
	}

}
