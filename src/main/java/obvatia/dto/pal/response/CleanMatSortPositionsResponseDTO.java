/*
 * Response holding a list of MatSortPosition beside the inherited errorCode.
 */
package obvatia.dto.pal.response;

import java.util.List;
import obvatia.bl.delivery.MatSortPosition;

/**
 * Data of a CleanMatSortPositionsResponseDTO.
 */
public class CleanMatSortPositionsResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Serializing this response also serializes each list element, so every MatSortPosition in it
	 * must be serializable at that time.
	 */
	private List<MatSortPosition> matSortPositions;

	public List<MatSortPosition> getMatSortPositions() {
		return matSortPositions;
	}

	public void setMatSortPositions(List<MatSortPosition> matSortPositions) {
		this.matSortPositions = matSortPositions;
	}



}
