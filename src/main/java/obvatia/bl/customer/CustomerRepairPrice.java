package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * Persistent object: customer repair price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references start null, and fillDefaultValues sets neither, so they stay null until set
	 * explicitly.
	 */
	private Customer customer;
	private RepairType repairType;

	public CustomerRepairPrice() {
		super();
	}

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
