/*
 * Holds a single error-code string in a serializable response bean; the code stays null when never
 * set.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPAUndoMatScanResponseDTO.
 */
public class BPAUndoMatScanResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
