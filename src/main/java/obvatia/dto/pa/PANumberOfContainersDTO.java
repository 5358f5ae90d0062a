package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PANumberOfContainersDTO.
 */
public class PANumberOfContainersDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
