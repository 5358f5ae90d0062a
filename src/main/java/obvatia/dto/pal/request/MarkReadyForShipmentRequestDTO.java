/*
 * Request with the current carry unit id and current position id, plus the inherited business unit
 * and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a MarkReadyForShipmentRequestDTO.
 */
public class MarkReadyForShipmentRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * These have the same names and types as the current ids in ScanInfoRequestDTO and
	 * ScanInfoResponseDTO, so values can be copied across field by field.
	 */
	private long currentMatCarryUnitID;
	private long currentPositionID;

	public long getCurrentMatCarryUnitID() {
		return currentMatCarryUnitID;
	}

	public void setCurrentMatCarryUnitID(long currentMatCarryUnitID) {
		this.currentMatCarryUnitID = currentMatCarryUnitID;
	}

	public long getCurrentPositionID() {
		return currentPositionID;
	}

	public void setCurrentPositionID(long currentPositionID) {
		this.currentPositionID = currentPositionID;
	}

}
