/*
 * Request that adds a carry unit id, a mat id, a usage value and a fromCleanMatSort flag to the
 * business unit and workstation ids inherited from PALBasicRequestDTO.
 */
package obvatia.dto.pal.request;


/**
 * Data of a AssignFromDifferentCarryUnitRequestDTO.
 */
public class AssignFromDifferentCarryUnitRequestDTO extends PALBasicRequestDTO {

	/**
	 * Own version id for this subclass; Java checks each class in the hierarchy separately when
	 * reading a serialized object.
	 */
	private static final long serialVersionUID = 1L;

	private long matCarryUnitID;
	private long matID;
	private int usageValue;
	/**
	 * Defaults to false when the caller never sets it.
	 */
	private boolean fromCleanMatSort;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getMatID() {
		return matID;
	}

	public void setMatID(long matID) {
		this.matID = matID;
	}

	public int getUsageValue() {
		return usageValue;
	}

	public void setUsageValue(int usageValue) {
		this.usageValue = usageValue;
	}

	public boolean isFromCleanMatSort() {
		return fromCleanMatSort;
	}

	public void setFromCleanMatSort(boolean fromCleanMatSort) {
		this.fromCleanMatSort = fromCleanMatSort;
	}

}
