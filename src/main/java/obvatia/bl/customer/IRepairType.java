package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * A price object that belongs to a repair type (customer and general repair prices).
 */
public interface IRepairType {

	/**
	 * May return null when no repair type has been set.
	 */
	RepairType getRepairType();
}
