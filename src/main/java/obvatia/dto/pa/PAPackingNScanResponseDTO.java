/*
 * Returns an error code, a packingNote flag, an integer dnContainerScan, a status code text and a
 * plant department ID. A Timestamp, a note number and an employee name follow among the accessors.
 * Where those three fields are declared has no effect on how they behave.
 */
package obvatia.dto.pa;

import java.sql.Timestamp;
import java.io.Serializable;

/**
 * Data of a PAPackingNScanResponseDTO.
 */
public class PAPackingNScanResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * A boolean here, while PAContainerTrackingDTO keeps its packingNote as a String.
	 */
	private boolean packingNote;
	private int dnContainerScan;
	private String status;
	private long plantDepartmentID;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isPackingNote() {
		return packingNote;
	}

	public void setPackingNote(boolean packingNote) {
		this.packingNote = packingNote;
	}

	public int getDnContainerScan() {
		return dnContainerScan;
	}

	public void setDnContainerScan(int dnContainerScan) {
		this.dnContainerScan = dnContainerScan;
	}

	/** The code of the packing note's status (10, 20, 30...). */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	/**
	 * Same java.sql.Timestamp type and name as dnTimestamp in PAContainerDTO; the reference is
	 * stored and returned as is, without a copy.
	 */
	private Timestamp dnTimestamp;
	public Timestamp getDnTimestamp() {
		return dnTimestamp;
	}

	public void setDnTimestamp(Timestamp dnTimestamp) {
		this.dnTimestamp = dnTimestamp;
	}

	/**
	 * An int here, while PAPackingNoteDTO keeps noteNumber as a long.
	 */
	private int noteNumber;
	public int getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(int noteNumber) {
		this.noteNumber = noteNumber;
	}

	private String employeeName;
	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

}
