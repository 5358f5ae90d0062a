/*
 * Request carrying a carry unit id, a scanned code string and a position id, plus the inherited
 * business unit and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a ScanPositionRequestDTO.
 */
public class ScanPositionRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long matCarryUnitID;
	/**
	 * The scanned code and the position id sit side by side, and the class requires neither;
	 * unset, they read null and 0.
	 */
	private String scannedCode;
	private long positionID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getScannedCode() {
		return scannedCode;
	}

	public void setScannedCode(String scannedCode) {
		this.scannedCode = scannedCode;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

}
