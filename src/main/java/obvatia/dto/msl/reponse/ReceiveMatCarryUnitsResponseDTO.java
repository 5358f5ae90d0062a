/*
 * Returns a list of ReceiveShipmentListMatLineDTO entries on top of the fields of
 * MSLBasicResponseDTO; the list stays null until setReceiveShipmentListMatLine is called.
 */
package obvatia.dto.msl.reponse;

import java.util.List;

/**
 * Data of a ReceiveMatCarryUnitsResponseDTO.
 */
public class ReceiveMatCarryUnitsResponseDTO extends MSLBasicResponseDTO {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;




	private List<ReceiveShipmentListMatLineDTO> receiveShipmentListMatLine;
	public List<ReceiveShipmentListMatLineDTO> getReceiveShipmentListMatLine() {
		return receiveShipmentListMatLine;
	}

	public void setReceiveShipmentListMatLine(List<ReceiveShipmentListMatLineDTO> receiveShipmentListMatLine) {
		this.receiveShipmentListMatLine = receiveShipmentListMatLine;
	}

}
