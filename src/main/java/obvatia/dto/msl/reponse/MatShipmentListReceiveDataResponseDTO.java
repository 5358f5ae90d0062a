/*
 * Returns the data for receiving a mat shipment list: the int matShipmentListReceiveSS, the lines
 * to receive and a total count, on top of the inherited response fields.
 */
package obvatia.dto.msl.reponse;

import java.util.List;

/**
 * Data of a MatShipmentListReceiveDataResponseDTO.
 */
public class MatShipmentListReceiveDataResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private int matShipmentListReceiveSS;

	public int getMatShipmentListReceiveSS() {
		return matShipmentListReceiveSS;
	}

	public void setMatShipmentListReceiveSS(int matShipmentListReceiveSS) {
		this.matShipmentListReceiveSS = matShipmentListReceiveSS;
	}

	private List<ReceiveShipmentListMatLineDTO> receiveShipmentListMatLines;
	public List<ReceiveShipmentListMatLineDTO> getReceiveShipmentListMatLines() {
		return receiveShipmentListMatLines;
	}

	public void setReceiveShipmentListMatLines(List<ReceiveShipmentListMatLineDTO> receiveShipmentListMatLines) {
		this.receiveShipmentListMatLines = receiveShipmentListMatLines;
	}

	/**
	 * Held apart from the list of lines; nothing here derives it from the lines or checks it
	 * against them.
	 */
	private int totalToReceive;
	public int getTotalToReceive() {
		return totalToReceive;
	}

	public void setTotalToReceive(int totalToReceive) {
		this.totalToReceive = totalToReceive;
	}

}
