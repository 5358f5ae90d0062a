package obvatia.dto.msl.reponse;

import java.io.Serializable;

/**
 * Data of a MSLBasicResponseDTO.
 */
public class MSLBasicResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
