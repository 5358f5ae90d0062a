/*
 * Request pairing a scanned mat code string with a carry unit id, plus the inherited business unit
 * and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a ScanMatForCarryUnitRequestDTO.
 */
public class ScanMatForCarryUnitRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as scanned and null until set; ScanMatForCarryUnitResponseDTO answers with a
	 * uniqueItemID long.
	 */
	private String matIDCode;
	private long matCarryUnitID;

	public String getMatIDCode() {
		return matIDCode;
	}

	public void setMatIDCode(String matIDCode) {
		this.matIDCode = matIDCode;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

}
