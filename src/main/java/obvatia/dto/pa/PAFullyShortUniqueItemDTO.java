/*
 * Pairs an error code text with one packing note line ID; the ID is a long that reads 0 until
 * setPackingNoteLineID is called.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAFullyShortUniqueItemDTO.
 */
public class PAFullyShortUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private long packingNoteLineID;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

}
