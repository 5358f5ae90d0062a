/*
 * Repair price base: a GenericPrice with a price per minute and a RepairType, which it exposes
 * through IRepairType.
 */
package obvatia.bl.customer;
import obvatia.bl.scan.RepairType;


/**
 * Persistent object: generic repair price record, with the fields its persistence delegate reads and writes.
 */
public class GenericRepairPrice extends GenericPrice implements IRepairType {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;

	public GenericRepairPrice() {
		super();
	}

	public GenericRepairPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	/**
	 * GeneralRepairPrice overrides these accessors with its own field. For that subclass, this
	 * field is not the one read.
	 */
	private RepairType repairType;

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
