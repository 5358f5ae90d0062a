/*
 * Holds one packing note's IDs, note number and error code with a PAPrinterDTO and several flags.
 * Two pairs of names need care: getID/setID and getId/setId read and write the same id field,
 * while parkedByEmployeeId and parkedByEmployeeID are two separate fields. A value set through one
 * of those two fields is not seen through the other.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAPackingNoteDTO.
 */
public class PAPackingNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ssAllowParkedPackNote;
	/**
	 * No values for this int are defined in this class; it is passed through as given.
	 */
	private int ssEnterShortCountType;
	private String errorCode;
	private PAPrinterDTO paPrinterDTO;
	/**
	 * packingNoteID, id and noteNumber are three separate long fields, and each reads 0 until it
	 * is set.
	 */
	private long packingNoteID;
	private long noteNumber;
	/**
	 * Separate from parkedByEmployeeID below, which differs only in the case of its last letter;
	 * setParkedByEmployeeId leaves that field untouched.
	 */
	private long parkedByEmployeeId;
	private boolean printParkSheet;
	private boolean calledSecondTime;
	private long id;
	private long parkedByEmployeeID;

	public boolean isSsAllowParkedPackNote() {
		return ssAllowParkedPackNote;
	}

	public void setSsAllowParkedPackNote(boolean ssAllowParkedPackNote) {
		this.ssAllowParkedPackNote = ssAllowParkedPackNote;
	}

	public int getSsEnterShortCountType() {
		return ssEnterShortCountType;
	}

	public void setSsEnterShortCountType(int ssEnterShortCountType) {
		this.ssEnterShortCountType = ssEnterShortCountType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public PAPrinterDTO getPaPrinterDTO() {
		return paPrinterDTO;
	}

	public void setPaPrinterDTO(PAPrinterDTO paPrinterDTO) {
		this.paPrinterDTO = paPrinterDTO;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getParkedByEmployeeId() {
		return parkedByEmployeeId;
	}

	public void setParkedByEmployeeId(long parkedByEmployeeId) {
		this.parkedByEmployeeId = parkedByEmployeeId;
	}

	public boolean isPrintParkSheet() {
		return printParkSheet;
	}

	public void setPrintParkSheet(boolean printParkSheet) {
		this.printParkSheet = printParkSheet;
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
	}

	public void setCalledSecondTime(boolean calledSecondTime) {
		this.calledSecondTime = calledSecondTime;
	}

	/**
	 * Bean tools see getID/setID and getId/setId as two properties, ID and id, though both are
	 * backed by the one id field.
	 */
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getParkedByEmployeeID() {
		return parkedByEmployeeID;
	}

	public void setParkedByEmployeeID(long parkedByEmployeeID) {
		this.parkedByEmployeeID = parkedByEmployeeID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
