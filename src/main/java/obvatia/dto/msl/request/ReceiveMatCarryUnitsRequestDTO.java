/*
 * A request that names a shipment list by shipmentListMatID and adds a repopulateData flag; the ID
 * reads 0 and the flag false until their setters are called.
 */
package obvatia.dto.msl.request;


/**
 * Data of a ReceiveMatCarryUnitsRequestDTO.
 */
public class ReceiveMatCarryUnitsRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private long shipmentListMatID;
	private boolean repopulateData;

	public long getShipmentListMatID() {
		return shipmentListMatID;
	}

	public void setShipmentListMatID(long shipmentListMatID) {
		this.shipmentListMatID = shipmentListMatID;
	}

	public boolean isRepopulateData() {
		return repopulateData;
	}

	public void setRepopulateData(boolean repopulateData) {
		this.repopulateData = repopulateData;
	}

}
