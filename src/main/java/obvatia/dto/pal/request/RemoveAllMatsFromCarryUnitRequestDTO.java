/*
 * Request naming one carry unit id, plus the inherited business unit and workstation ids; unlike
 * RemoveMatFromCarryUnitRequestDTO, it has no mat id.
 */
package obvatia.dto.pal.request;


/**
 * Data of a RemoveAllMatsFromCarryUnitRequestDTO.
 */
public class RemoveAllMatsFromCarryUnitRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long matCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

}
