/*
 * Response holding a list of MatCarryUnitContentDTO beside the inherited errorCode.
 */
package obvatia.dto.pal.response;

import obvatia.dto.ra.MatCarryUnitContentDTO;

import java.util.List;


/**
 * Data of a RemoveMatFromCarryUnitResponseDTO.
 */
public class RemoveMatFromCarryUnitResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * The same List reference goes in and out, with no copy. It is null until set, which callers
	 * must tell apart from an empty list.
	 */
	private List<MatCarryUnitContentDTO> matCarryUnitContents;
	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

}
