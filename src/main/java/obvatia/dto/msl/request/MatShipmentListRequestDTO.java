/*
 * Holds the filter values as independent fields with no validation: each setter stores its
 * argument as given, and each getter returns it unchanged. Object fields start null, the two
 * boolean flags start false and number starts at 0, so an untouched request carries no stockroom,
 * business unit, status or dates.
 */
package obvatia.dto.msl.request;

import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.msl.MSLStockRoomDTO;

/**
 * The filter of the MSL app's list of mat shipment lists: status code ("10" new and in progress, "30", "40"),
 * with or without mat carry units, ship-from and ship-to stockroom or business unit, list number and a date
 * range (dates as text in the yyyy/MM/dd pattern).
 */
public class MatShipmentListRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private String status;
	/**
	 * withMCU and withoutMCU are two separate flags; nothing here stops both being true, or both
	 * false, at once.
	 */
	private boolean withMCU;
	private boolean withoutMCU;
	/**
	 * Ship-from and ship-to each have a stockroom field and a business unit field, and each of the
	 * four is set on its own.
	 */
	private MSLStockRoomDTO shipFromStockRoom;
	private MSLBusinessUnitDTO shipFromBusinessUnit;
	private MSLStockRoomDTO shipToStockRoom;
	private MSLBusinessUnitDTO shipToBusinessUnit;
	/**
	 * A primitive int, so a number of 0 cannot be told apart from one that was never set.
	 */
	private int number;
	/**
	 * Kept as text; nothing in this class parses it, checks it against the pattern or compares it
	 * with toDate.
	 */
	private String fromDate;
	private String toDate;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isWithMCU() {
		return withMCU;
	}

	public void setWithMCU(boolean withMCU) {
		this.withMCU = withMCU;
	}

	public boolean isWithoutMCU() {
		return withoutMCU;
	}

	public void setWithoutMCU(boolean withoutMCU) {
		this.withoutMCU = withoutMCU;
	}

	public MSLStockRoomDTO getShipFromStockRoom() {
		return shipFromStockRoom;
	}

	public void setShipFromStockRoom(MSLStockRoomDTO shipFromStockRoom) {
		this.shipFromStockRoom = shipFromStockRoom;
	}

	public MSLBusinessUnitDTO getShipFromBusinessUnit() {
		return shipFromBusinessUnit;
	}

	public void setShipFromBusinessUnit(MSLBusinessUnitDTO shipFromBusinessUnit) {
		this.shipFromBusinessUnit = shipFromBusinessUnit;
	}

	public MSLStockRoomDTO getShipToStockRoom() {
		return shipToStockRoom;
	}

	public void setShipToStockRoom(MSLStockRoomDTO shipToStockRoom) {
		this.shipToStockRoom = shipToStockRoom;
	}

	public MSLBusinessUnitDTO getShipToBusinessUnit() {
		return shipToBusinessUnit;
	}

	public void setShipToBusinessUnit(MSLBusinessUnitDTO shipToBusinessUnit) {
		this.shipToBusinessUnit = shipToBusinessUnit;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
