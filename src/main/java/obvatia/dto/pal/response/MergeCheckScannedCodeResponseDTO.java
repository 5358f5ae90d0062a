/*
 * Response giving the id of carry unit B, whether it is empty and its usage value, beside the
 * inherited errorCode.
 */
package obvatia.dto.pal.response;


/**
 * Data of a MergeCheckScannedCodeResponseDTO.
 */
public class MergeCheckScannedCodeResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The id matches the matCarryUnitBID field of MergeMatCarryUnitRequestDTO, so a caller can
	 * copy it across into the merge request.
	 */
	private long matCarryUnitBID;
	/**
	 * False unless set, so an unfilled response reads as not empty.
	 */
	private boolean matCarryUnitBEmpty;
	private int matCarryUnitBUsageValue;



	public long getMatCarryUnitBID() {
		return matCarryUnitBID;
	}

	public void setMatCarryUnitBID(long matCarryUnitBID) {
		this.matCarryUnitBID = matCarryUnitBID;
	}

	public boolean isMatCarryUnitBEmpty() {
		return matCarryUnitBEmpty;
	}

	public void setMatCarryUnitBEmpty(boolean matCarryUnitBEmpty) {
		this.matCarryUnitBEmpty = matCarryUnitBEmpty;
	}

	public int getMatCarryUnitBUsageValue() {
		return matCarryUnitBUsageValue;
	}

	public void setMatCarryUnitBUsageValue(int matCarryUnitBUsageValue) {
		this.matCarryUnitBUsageValue = matCarryUnitBUsageValue;
	}

}
