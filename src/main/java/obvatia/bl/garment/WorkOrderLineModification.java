/*
 * Records one modification on a work order line, together with its sequence number and whether
 * stock is kept in the standard size. The extra constructor builds such a record from a
 * WearerInventoryModification.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderLineModification.
 */
public class WorkOrderLineModification extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/** A line modification copied from the wearer inventory modification, at the given sequence. */
	public WorkOrderLineModification(WearerInventoryModification wim, int sequenceNumber) {
		// Reads from wim without a null check, so a null argument throws a NullPointerException.
		// The modification reference is shared rather than copied, while the sequence number comes
		// from the caller, not from wim.
		this.modification = wim.getModification();
		this.sequenceNumber = sequenceNumber;
		this.stockWithStandardSize = wim.isStockWithStandardSize();
	}

	private boolean stockWithStandardSize;
	private obvatia.bl.product.Modification modification;
	private int sequenceNumber;

	public obvatia.bl.product.Modification getModification() {
		return modification;
	}

	public void setModification(obvatia.bl.product.Modification modification) {
		this.modification = modification;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

}
