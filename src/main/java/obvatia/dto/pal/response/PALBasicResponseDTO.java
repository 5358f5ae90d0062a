/*
 * Base response type holding the errorCode string that each PAL response extending it inherits; it
 * stays null until set.
 */
package obvatia.dto.pal.response;

import java.io.Serializable;

/**
 * Data of a PALBasicResponseDTO.
 */
public class PALBasicResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
