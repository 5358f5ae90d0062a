/*
 * Serializable holder of a packing note id, a nested PAPrinterDTO, an error code string and a
 * calledSecondTime flag. All of these are kept by plain accessors.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAProcessPNDTO.
 */
public class PAProcessPNDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference: the getter returns the same PAPrinterDTO object the setter received, so
	 * later changes to that object show through here. It is null until set.
	 */
	private PAPrinterDTO paPrinterDTO;
	private String errorCode;
	private long packingNoteID;
	/**
	 * Starts false, and the class itself never changes it.
	 */
	private boolean calledSecondTime;

	public PAPrinterDTO getPaPrinterDTO() {
		return paPrinterDTO;
	}

	public void setPaPrinterDTO(PAPrinterDTO paPrinterDTO) {
		this.paPrinterDTO = paPrinterDTO;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
	}

	public void setCalledSecondTime(boolean calledSecondTime) {
		this.calledSecondTime = calledSecondTime;
	}

}
