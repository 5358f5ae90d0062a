/*
 * Repair price record for one RepairType. It adds a lastActiveDefinedPrice flag to
 * GenericRepairPrice's price per minute.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * Persistent object: general repair price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	private boolean lastActiveDefinedPrice;
	/**
	 * Redeclares the repair type. The accessors below override GenericRepairPrice's, so calls
	 * through IRepairType or the parent type read this field, and they never touch the parent's
	 * own field.
	 */
	private RepairType repairType;

	public GeneralRepairPrice() {
		super();
	}

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
