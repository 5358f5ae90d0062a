/*
 * A request that names one shipment list by shipmentListMatDtoID, the field name
 * SaveMatShipmentListRequestDTO also uses; an unset ID reads 0.
 */
package obvatia.dto.msl.request;


/**
 * Data of a ShipmentListMatRequestDTO.
 */
public class ShipmentListMatRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long shipmentListMatDtoID;

	public long getShipmentListMatDtoID() {
		return shipmentListMatDtoID;
	}

	public void setShipmentListMatDtoID(long shipmentListMatDtoID) {
		this.shipmentListMatDtoID = shipmentListMatDtoID;
	}

}
