/*
 * Serializable bean for a web user answer: an error code, the user's numeric ID, a customer count
 * and an interface version string, all set and read through plain accessors.
 */
package obvatia.dto.si;

import java.io.Serializable;

/**
 * Data of a SIWebUserDTO.
 */
public class SIWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * The primitives below read 0 when never set.
	 */
	private long webUserID;
	private int nrOfCustomers;
	private String absInterfaceVersion;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public int getNrOfCustomers() {
		return nrOfCustomers;
	}

	public void setNrOfCustomers(int nrOfCustomers) {
		this.nrOfCustomers = nrOfCustomers;
	}

	public String getAbsInterfaceVersion() {
		return absInterfaceVersion;
	}

	public void setAbsInterfaceVersion(String absInterfaceVersion) {
		this.absInterfaceVersion = absInterfaceVersion;
	}

}
