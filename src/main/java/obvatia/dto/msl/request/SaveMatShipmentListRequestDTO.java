/*
 * A request that pairs free remark text with a numeric shipmentListMatDtoID; the remark is null
 * and the ID 0 until they are set.
 */
package obvatia.dto.msl.request;


/**
 * Data of a SaveMatShipmentListRequestDTO.
 */
public class SaveMatShipmentListRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private String remark;
	/**
	 * Other requests in this package name their list ID field shipmentListMatID; this one and
	 * ShipmentListMatRequestDTO use shipmentListMatDtoID.
	 */
	private long shipmentListMatDtoID;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getShipmentListMatDtoID() {
		return shipmentListMatDtoID;
	}

	public void setShipmentListMatDtoID(long shipmentListMatDtoID) {
		this.shipmentListMatDtoID = shipmentListMatDtoID;
	}

}
