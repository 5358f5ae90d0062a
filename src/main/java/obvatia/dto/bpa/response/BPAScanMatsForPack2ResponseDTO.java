/*
 * Returns an error code and a unique item ID; the ID is a primitive long that reads as 0 when
 * unset, the code a String that reads as null.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPAScanMatsForPack2ResponseDTO.
 */
public class BPAScanMatsForPack2ResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private long uniqueItemID;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

}
