/*
 * Response with a position id and code, a usedBy int and a carry unit id, beside the inherited
 * errorCode.
 */
package obvatia.dto.pal.response;


/**
 * Data of a ScanPositionResponseDTO.
 */
public class ScanPositionResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The positionID and positionCode are set separately, and nothing here keeps them in step.
	 */
	private long positionID;
	private int usedBy;
	/**
	 * Reads 0 when unset; it has the same name and type as the carry unit id in
	 * ScanPositionRequestDTO.
	 */
	private long matCarryUnitID;
	private String positionCode;



	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

	public int getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(int usedBy) {
		this.usedBy = usedBy;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

}
