/*
 * Response with a current usage int and a list of MatCarryUnitContentDTO beside the inherited
 * errorCode.
 */
package obvatia.dto.pal.response;

import obvatia.dto.ra.MatCarryUnitContentDTO;

import java.util.List;


/**
 * Data of a MergeMatCarryUnitResponseDTO.
 */
public class MergeMatCarryUnitResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;




	/**
	 * Reads 0 when unset; it is the same int type as destinationCarryUnitUsage in
	 * MergeMatCarryUnitRequestDTO.
	 */
	private int currentMatCarryUnitUsage;
	public int getCurrentMatCarryUnitUsage() {
		return currentMatCarryUnitUsage;
	}

	public void setCurrentMatCarryUnitUsage(int currentMatCarryUnitUsage) {
		this.currentMatCarryUnitUsage = currentMatCarryUnitUsage;
	}

	/**
	 * The List reference is stored and returned without a copy; null until set.
	 */
	private List<MatCarryUnitContentDTO> matCarryUnitContents;
	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

}
