package obvatia.dto.msl.reponse;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a ShipmentListMatResponseDTO.
 */
public class ShipmentListMatResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;




	private ShipmentListMatDTO shipmentListMatDTO;
	public ShipmentListMatDTO getShipmentListMatDTO() {
		return shipmentListMatDTO;
	}

	public void setShipmentListMatDTO(ShipmentListMatDTO shipmentListMatDTO) {
		this.shipmentListMatDTO = shipmentListMatDTO;
	}

}
