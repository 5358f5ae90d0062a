/*
 * Adds a ShipmentListMatDTO and an error message text to the fields inherited from
 * MSLBasicResponseDTO.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a AddShipmentListMatResponseDTO.
 */
public class AddShipmentListMatResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private ShipmentListMatDTO shipmentListMatDTO;
	/**
	 * Either field may be null; nothing here ties a set message to a missing shipment list.
	 */
	private String errorMessage;

	public ShipmentListMatDTO getShipmentListMatDTO() {
		return shipmentListMatDTO;
	}

	public void setShipmentListMatDTO(ShipmentListMatDTO shipmentListMatDTO) {
		this.shipmentListMatDTO = shipmentListMatDTO;
	}



	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
