/*
 * Holds one execution record of a back order: a reference to its BackOrderWOL, the quantity
 * ordered and a sequence number, each through a plain accessor pair.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a BackOrderExecutionWOL.
 */
public class BackOrderExecutionWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this side holds the link; BackOrderWOL keeps no list of executions, and nothing here
	 * stops several execution records from pointing at the same back order.
	 */
	private BackOrderWOL backOrderWOL;
	private int quantityOrdered;

	public BackOrderExecutionWOL() {
	}

	public BackOrderExecutionWOL(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public BackOrderWOL getBackOrderWOL() {
		return backOrderWOL;
	}

	public void setBackOrderWOL(BackOrderWOL backOrderWOL) {
		this.backOrderWOL = backOrderWOL;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	/**
	 * Starts at 0; nothing in this class assigns, orders or checks sequence numbers.
	 */
	private int sequenceNumber;
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
