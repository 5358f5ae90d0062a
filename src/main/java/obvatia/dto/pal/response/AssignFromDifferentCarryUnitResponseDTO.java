/*
 * Response holding a list of MatCarryUnitContentDTO beside the errorCode inherited from
 * PALBasicResponseDTO.
 */
package obvatia.dto.pal.response;

import java.util.List;
import obvatia.dto.ra.MatCarryUnitContentDTO;


/**
 * Data of a AssignFromDifferentCarryUnitResponseDTO.
 */
public class AssignFromDifferentCarryUnitResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;




	/**
	 * The same List reference is stored and returned with no copy; it is null until set.
	 */
	private List<MatCarryUnitContentDTO> matCarryUnitContents;
	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

}
