/*
 * Holds the values of one incoming packing-note message: the plant, packing department and station
 * as text, the packing note number and packing status as ints, a gross weight and a transport item
 * id. Setters store each value as given, with no range or format checks.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;

/**
 * Data of a DTOPackingNoteInwatecRequest.
 */
public class DTOPackingNoteInwatecRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plantCode;
	private int packingStatus;
	private String packingDepartmentCode;
	/**
	 * Text, not a number, so a station such as "007" keeps its leading zeros. The int
	 * packingNoteNumber has no leading zeros to keep.
	 */
	private String stationNumber;
	private int packingNoteNumber;
	private double grossWeight;
	private String transportItemID;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public String getPackingDepartmentCode() {
		return packingDepartmentCode;
	}

	public void setPackingDepartmentCode(String packingDepartmentCode) {
		this.packingDepartmentCode = packingDepartmentCode;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public int getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(int packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public String getTransportItemID() {
		return transportItemID;
	}

	public void setTransportItemID(String transportItemID) {
		this.transportItemID = transportItemID;
	}

}
