/*
 * A request that carries only a shipmentListMatID beside the inherited request fields; the long
 * starts at 0 until setShipmentListMatID runs.
 */
package obvatia.dto.msl.request;


/**
 * Data of a DeleteMatShipmentListRequestDTO.
 */
public class DeleteMatShipmentListRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long shipmentListMatID;

	public long getShipmentListMatID() {
		return shipmentListMatID;
	}

	public void setShipmentListMatID(long shipmentListMatID) {
		this.shipmentListMatID = shipmentListMatID;
	}

}
