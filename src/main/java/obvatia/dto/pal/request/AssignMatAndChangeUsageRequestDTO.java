/*
 * Request carrying a unique item id, a carry unit id and a usage value on top of the inherited
 * business unit and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a AssignMatAndChangeUsageRequestDTO.
 */
public class AssignMatAndChangeUsageRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private long matCarryUnitID;
	/**
	 * Usage is an int code here, as in the other carry unit requests and responses; it reads 0
	 * when unset.
	 */
	private int usageValue;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public int getUsageValue() {
		return usageValue;
	}

	public void setUsageValue(int usageValue) {
		this.usageValue = usageValue;
	}

}
