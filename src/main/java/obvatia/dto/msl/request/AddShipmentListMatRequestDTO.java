/*
 * A request that carries one ShipmentListMatDTO beside the fields inherited through
 * MSLBasicRequestDTO; the DTO is null until it is set.
 */
package obvatia.dto.msl.request;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a AddShipmentListMatRequestDTO.
 */
public class AddShipmentListMatRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private ShipmentListMatDTO shipmentListMatDTO;

	public ShipmentListMatDTO getShipmentListMatDTO() {
		return shipmentListMatDTO;
	}

	public void setShipmentListMatDTO(ShipmentListMatDTO shipmentListMatDTO) {
		this.shipmentListMatDTO = shipmentListMatDTO;
	}

}
