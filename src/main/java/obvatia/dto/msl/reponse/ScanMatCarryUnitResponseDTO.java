package obvatia.dto.msl.reponse;

import obvatia.dto.msl.MatCarryUnitDTO;

import java.util.List;
import obvatia.dto.ra.MatCarryUnitContentDTO;


/**
 * Data of a ScanMatCarryUnitResponseDTO.
 */
public class ScanMatCarryUnitResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private String matCarryUnitType;
	private int usage;
	private int usedBy;
	private long containerID;
	private boolean readyForShipment;
	private long shipmentListNumber;
	private List<MatCarryUnitContentDTO> matCarryUnitContents;



	public String getMatCarryUnitType() {
		return matCarryUnitType;
	}

	public void setMatCarryUnitType(String matCarryUnitType) {
		this.matCarryUnitType = matCarryUnitType;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public int getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(int usedBy) {
		this.usedBy = usedBy;
	}

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public boolean isReadyForShipment() {
		return readyForShipment;
	}

	public void setReadyForShipment(boolean readyForShipment) {
		this.readyForShipment = readyForShipment;
	}

	public long getShipmentListNumber() {
		return shipmentListNumber;
	}

	public void setShipmentListNumber(long shipmentListNumber) {
		this.shipmentListNumber = shipmentListNumber;
	}

	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

	private List<MatCarryUnitDTO> matCarryUnitList;

	public List<MatCarryUnitDTO> getMatCarryUnitList() {
		return matCarryUnitList;
	}

	public void setMatCarryUnitList(List<MatCarryUnitDTO> matCarryUnitList) {
		this.matCarryUnitList = matCarryUnitList;
	}

}
