/*
 * Holds one quantity entry under a standard delivery line: the day it is for, an item number, the
 * quantity and free-text instructions, with a link back to its line.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: standard delivery amnt details record, with the fields its persistence delegate reads and writes.
 */
public class StandardDeliveryAmntDetails extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a bare id rather than a day object, so resolving it to a day is left to the caller.
	 */
	private long dayID;
	private String instructions;
	private int itemNumber;
	private int quantity;
	/**
	 * Back link to the parent line; setting it does not add this entry to anything on the line.
	 */
	private StandardDeliveryLine standardDeliveryLine;

	public StandardDeliveryAmntDetails() {
		super();
	}

	public StandardDeliveryAmntDetails(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getDayID() {
		return dayID;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.itemNumber = itemNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}
}
