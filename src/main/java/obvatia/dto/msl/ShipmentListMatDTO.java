/*
 * Describes one mat shipment list: its id and number, its creation, completion and closing dates
 * held as text, an address and remark, the business unit and stock room it ships from and to, and
 * its status. The nested AddressDTO, MSLBusinessUnitDTO, MSLStockRoomDTO and StatusDTO objects are
 * held by reference, serialized with it, and start null.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * Data of a ShipmentListMatDTO.
 */
public class ShipmentListMatDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long shipmentListNumber;
	/**
	 * Dates are Strings, so no format is enforced here; sender and reader must agree on it, and
	 * sorting them as text only orders them by time if the format allows that.
	 */
	private String creationDate;
	private AddressDTO address;
	private String remark;
	private String completionDate;
	private String closingDate;
	private MSLBusinessUnitDTO shipFromBusinessUnit;
	private MSLStockRoomDTO shipFromStockRoom;
	private MSLBusinessUnitDTO shipToBusinessUnit;
	private MSLStockRoomDTO shipToStockRoom;
	private StatusDTO status;

	public ShipmentListMatDTO() {
	}

	/**
	 * Sets only the id; every other field keeps its default, null for objects and 0 for
	 * shipmentListNumber.
	 */
	public ShipmentListMatDTO(long id) {
		this.id = id;
	}

	/**
	 * Named getID and setID, so bean tools see the property as ID rather than id.
	 */
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}


	public long getShipmentListNumber() {
		return shipmentListNumber;
	}

	public void setShipmentListNumber(long shipmentListNumber) {
		this.shipmentListNumber = shipmentListNumber;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public AddressDTO getAddress() {
		return address;
	}

	public void setAddress(AddressDTO address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}

	public String getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(String closingDate) {
		this.closingDate = closingDate;
	}

	public MSLBusinessUnitDTO getShipFromBusinessUnit() {
		return shipFromBusinessUnit;
	}

	public void setShipFromBusinessUnit(MSLBusinessUnitDTO shipFromBusinessUnit) {
		this.shipFromBusinessUnit = shipFromBusinessUnit;
	}

	public MSLStockRoomDTO getShipFromStockRoom() {
		return shipFromStockRoom;
	}

	public void setShipFromStockRoom(MSLStockRoomDTO shipFromStockRoom) {
		this.shipFromStockRoom = shipFromStockRoom;
	}

	public MSLBusinessUnitDTO getShipToBusinessUnit() {
		return shipToBusinessUnit;
	}

	public void setShipToBusinessUnit(MSLBusinessUnitDTO shipToBusinessUnit) {
		this.shipToBusinessUnit = shipToBusinessUnit;
	}

	public MSLStockRoomDTO getShipToStockRoom() {
		return shipToStockRoom;
	}

	public void setShipToStockRoom(MSLStockRoomDTO shipToStockRoom) {
		this.shipToStockRoom = shipToStockRoom;
	}

	public StatusDTO getStatus() {
		return status;
	}

	public void setStatus(StatusDTO status) {
		this.status = status;
	}

}
