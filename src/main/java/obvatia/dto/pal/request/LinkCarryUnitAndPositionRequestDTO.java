/*
 * Request with a carry unit id and a position id, plus the inherited business unit and workstation
 * ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a LinkCarryUnitAndPositionRequestDTO.
 */
public class LinkCarryUnitAndPositionRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are primitive longs, so an omitted one is sent as 0.
	 */
	private long matCarryUnitID;
	private long positionID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

}
