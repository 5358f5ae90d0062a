/*
 * Serializable response holding only a list of MatCarryUnitContentDTO. It implements Serializable
 * directly, so unlike the other responses here it has no errorCode.
 */
package obvatia.dto.pal.response;

import obvatia.dto.ra.MatCarryUnitContentDTO;

import java.util.List;

import java.io.Serializable;

/**
 * Data of a AssignMatAndChangeUsageResponseDTO.
 */
public class AssignMatAndChangeUsageResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned as the same List reference; null until set.
	 */
	private List<MatCarryUnitContentDTO> matCarryUnitContents;

	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

}
