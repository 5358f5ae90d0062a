/*
 * Returns a list of MatShipmentListDTO summaries, null until set, on top of the fields inherited
 * from MSLBasicResponseDTO.
 */
package obvatia.dto.msl.reponse;

import java.util.List;

/**
 * Data of a MatShipmentListResponseDTO.
 */
public class MatShipmentListResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private List<MatShipmentListDTO> mslList;

	public List<MatShipmentListDTO> getMslList() {
		return mslList;
	}

	public void setMslList(List<MatShipmentListDTO> mslList) {
		this.mslList = mslList;
	}



}
