/*
 * Request sending a scanned code string together with the current carry unit and position ids the
 * client holds, plus the inherited business unit and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a ScanInfoRequestDTO.
 */
public class ScanInfoRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The current ids are longs, so a client with no current carry unit or position sends 0 unless
	 * it sets something else.
	 */
	private long currentMatCarryUnitID;
	private long currentPositionID;
	/**
	 * Null until set; the class neither trims nor checks it.
	 */
	private String scannedIDCode;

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

	public String getScannedIDCode() {
		return scannedIDCode;
	}

	public void setScannedIDCode(String scannedIDCode) {
		this.scannedIDCode = scannedIDCode;
	}

}
