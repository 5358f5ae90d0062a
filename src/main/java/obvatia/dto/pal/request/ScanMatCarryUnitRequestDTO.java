package obvatia.dto.pal.request;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a ScanMatCarryUnitRequestDTO.
 */
public class ScanMatCarryUnitRequestDTO extends PALBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private ShipmentListMatDTO shipmentListMat;
	private String idCode;
	private boolean acceptMoving;
	private boolean undoScan;
	private boolean acceptScan;
	private String matCarryUnitIDCode;

	public ShipmentListMatDTO getShipmentListMat() {
		return shipmentListMat;
	}

	public void setShipmentListMat(ShipmentListMatDTO shipmentListMat) {
		this.shipmentListMat = shipmentListMat;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isAcceptMoving() {
		return acceptMoving;
	}

	public void setAcceptMoving(boolean acceptMoving) {
		this.acceptMoving = acceptMoving;
	}

	public boolean isUndoScan() {
		return undoScan;
	}

	public void setUndoScan(boolean undoScan) {
		this.undoScan = undoScan;
	}

	public boolean isAcceptScan() {
		return acceptScan;
	}

	public void setAcceptScan(boolean acceptScan) {
		this.acceptScan = acceptScan;
	}

	public String getMatCarryUnitIDCode() {
		return matCarryUnitIDCode;
	}

	public void setMatCarryUnitIDCode(String matCarryUnitIDCode) {
		this.matCarryUnitIDCode = matCarryUnitIDCode;
	}

}
