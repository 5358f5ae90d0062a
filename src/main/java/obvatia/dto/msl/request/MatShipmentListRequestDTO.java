package obvatia.dto.msl.request;

import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.msl.StatusDTO;
import java.sql.Date;

/**
 * Data of a MatShipmentListRequestDTO.
 */
public class MatShipmentListRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private StatusDTO status;
	private boolean withMCU;
	private boolean withoutMCU;
	private MSLStockRoomDTO shipFromStockRoom;
	private String shipFromBusinessUnit;
	private MSLStockRoomDTO shipToStockRoom;
	private String shipToBusinessUnit;
	private int number;
	private Date fromDate;
	private Date toDate;

	public StatusDTO getStatus() {
		return status;
	}

	public void setStatus(StatusDTO status) {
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

	public String getShipFromBusinessUnit() {
		return shipFromBusinessUnit;
	}

	public void setShipFromBusinessUnit(String shipFromBusinessUnit) {
		this.shipFromBusinessUnit = shipFromBusinessUnit;
	}

	public MSLStockRoomDTO getShipToStockRoom() {
		return shipToStockRoom;
	}

	public void setShipToStockRoom(MSLStockRoomDTO shipToStockRoom) {
		this.shipToStockRoom = shipToStockRoom;
	}

	public String getShipToBusinessUnit() {
		return shipToBusinessUnit;
	}

	public void setShipToBusinessUnit(String shipToBusinessUnit) {
		this.shipToBusinessUnit = shipToBusinessUnit;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

}
