/*
 * Request pairing a scanned code string for carry unit B with the id of carry unit A, on top of
 * the inherited business unit and workstation ids.
 */
package obvatia.dto.pal.request;


/**
 * Data of a MergeCheckScannedCodeRequestDTO.
 */
public class MergeCheckScannedCodeRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * B arrives as a scanned code, not an id; MergeCheckScannedCodeResponseDTO carries a long B id
	 * matching the field of MergeMatCarryUnitRequestDTO.
	 */
	private String matCarryUnitBIDCode;
	private long matCarryUnitAID;

	public String getMatCarryUnitBIDCode() {
		return matCarryUnitBIDCode;
	}

	public void setMatCarryUnitBIDCode(String matCarryUnitBIDCode) {
		this.matCarryUnitBIDCode = matCarryUnitBIDCode;
	}

	public long getMatCarryUnitAID() {
		return matCarryUnitAID;
	}

	public void setMatCarryUnitAID(long matCarryUnitAID) {
		this.matCarryUnitAID = matCarryUnitAID;
	}

}
