/*
 * Response with a unique item id and a nested ScanMatCarryUnitResponseDTO beside the inherited
 * errorCode.
 */
package obvatia.dto.pal.response;


/**
 * Data of a ScanMatForCarryUnitResponseDTO.
 */
public class ScanMatForCarryUnitResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	/**
	 * The nested response has its own errorCode, separate from this object's, so a receiver has
	 * two error codes to read. It is null until set.
	 */
	private ScanMatCarryUnitResponseDTO scanMatCarryUnitResponseDTO;



	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public ScanMatCarryUnitResponseDTO getScanMatCarryUnitResponseDTO() {
		return scanMatCarryUnitResponseDTO;
	}

	public void setScanMatCarryUnitResponseDTO(ScanMatCarryUnitResponseDTO scanMatCarryUnitResponseDTO) {
		this.scanMatCarryUnitResponseDTO = scanMatCarryUnitResponseDTO;
	}

}
