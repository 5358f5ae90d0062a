/*
 * Request naming a carry unit id and one mat id, plus the inherited business unit and workstation
 * ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a RemoveMatFromCarryUnitRequestDTO.
 */
public class RemoveMatFromCarryUnitRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long matCarryUnitID;
	/**
	 * Reads 0 when unset, as the carry unit id does.
	 */
	private long matID;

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

}
