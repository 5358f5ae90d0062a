/*
 * A scan request that carries the scanned idCode text together with a ShipmentListMatDTO and two
 * boolean flags, undoScan and acceptScan. Each setter stores its value as given; the text and the
 * DTO are null until set.
 */
package obvatia.dto.msl.request;

import obvatia.dto.msl.ShipmentListMatDTO;

/**
 * Data of a ReceiveOneByOneScanMatCarryUnitRequestDTO.
 */
public class ReceiveOneByOneScanMatCarryUnitRequestDTO extends MSLBasicRequestDTO {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private ShipmentListMatDTO shipmentListMat;
	/**
	 * undoScan and acceptScan are stored separately and both start false; this class allows both
	 * to be true together.
	 */
	private boolean undoScan;
	private boolean acceptScan;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public ShipmentListMatDTO getShipmentListMat() {
		return shipmentListMat;
	}

	public void setShipmentListMat(ShipmentListMatDTO shipmentListMat) {
		this.shipmentListMat = shipmentListMat;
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

}
