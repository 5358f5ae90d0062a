/*
 * Returns one ShipmentListMatDTO together with a list of MatCarryUnitDTO entries, on top of the
 * MSLBasicResponseDTO fields. Both are plain references that the setters store and the getters
 * return unchanged.
 */
package obvatia.dto.msl.reponse;

import java.util.List;
import obvatia.dto.msl.MatCarryUnitDTO;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a ShipmentListMatResponseDTO.
 */
public class ShipmentListMatResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;




	/**
	 * Null until setShipmentListMatDTO is called, so a reader must check it before use.
	 */
	private ShipmentListMatDTO shipmentListMatDTO;
	public ShipmentListMatDTO getShipmentListMatDTO() {
		return shipmentListMatDTO;
	}

	public void setShipmentListMatDTO(ShipmentListMatDTO shipmentListMatDTO) {
		this.shipmentListMatDTO = shipmentListMatDTO;
	}

	/**
	 * Set independently of shipmentListMatDTO; nothing here keeps the two in step.
	 */
	private List<MatCarryUnitDTO> matCarryUnitList;

	public List<MatCarryUnitDTO> getMatCarryUnitList() {
		return matCarryUnitList;
	}

	public void setMatCarryUnitList(List<MatCarryUnitDTO> matCarryUnitList) {
		this.matCarryUnitList = matCarryUnitList;
	}

}
