package obvatia.dto.msl.reponse;

import obvatia.dto.msl.MatCarryUnitDTO;

import java.util.List;


/**
 * Data of a ScanMatCarryUnitResponseDTO: the carry unit answer of PAL, with the carry units of the shipment list.
 */
public class ScanMatCarryUnitResponseDTO extends obvatia.dto.pal.response.ScanMatCarryUnitResponseDTO {

	/**
	 * Shares its simple name with the PAL class it extends, so other code must name the package to
	 * tell the two apart.
	 */
	private static final long serialVersionUID = 1L;

	private List<MatCarryUnitDTO> matCarryUnitList;

	public List<MatCarryUnitDTO> getMatCarryUnitList() {
		return matCarryUnitList;
	}

	public void setMatCarryUnitList(List<MatCarryUnitDTO> matCarryUnitList) {
		this.matCarryUnitList = matCarryUnitList;
	}

}
