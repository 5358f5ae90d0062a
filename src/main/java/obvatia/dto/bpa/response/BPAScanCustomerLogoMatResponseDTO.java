/*
 * Returns a scan type, a mat ID code and an error code as a serializable bean.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * Data of a BPAScanCustomerLogoMatResponseDTO.
 */
public class BPAScanCustomerLogoMatResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed long, unlike the int type codes in other DTOs of this package; values are kept as set
	 * with no check.
	 */
	private long scanType;
	private String matIdCode;
	private String errorCode;

	public long getScanType() {
		return scanType;
	}

	public void setScanType(long scanType) {
		this.scanType = scanType;
	}

	public String getMatIdCode() {
		return matIdCode;
	}

	public void setMatIdCode(String matIdCode) {
		this.matIdCode = matIdCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
