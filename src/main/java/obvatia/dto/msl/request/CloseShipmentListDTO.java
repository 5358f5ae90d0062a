/*
 * A request that names one shipment list by its numeric shipmentListMatID; as a primitive long the
 * ID reads 0 when never set.
 */
package obvatia.dto.msl.request;


/**
 * Data of a CloseShipmentListDTO.
 */
public class CloseShipmentListDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long shipmentListMatID;

	public long getShipmentListMatID() {
		return shipmentListMatID;
	}

	public void setShipmentListMatID(long shipmentListMatID) {
		this.shipmentListMatID = shipmentListMatID;
	}

}
