/*
 * Returns a user's ID, user name and full name, two flags, a version string, a map of settings, a
 * system user and password pair, and an error code, as a serializable bean.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;
import java.util.Map;

/**
 * Data of a BPASystemUserResponseDTO.
 */
public class BPASystemUserResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long systemUserID;
	private String errorCode;
	/**
	 * Both flags are primitive booleans and read false until set true.
	 */
	private boolean leftHandedOperation;
	private boolean customerUNF;
	private String abssoluteVersion;
	/**
	 * Held by reference as the Map interface; Java serialization of the response succeeds only
	 * when the map set here is itself serializable, and its keys and values are strings.
	 */
	private Map<String,String> systemSettings;
	private String userName;
	private String fullName;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isLeftHandedOperation() {
		return leftHandedOperation;
	}

	public void setLeftHandedOperation(boolean leftHandedOperation) {
		this.leftHandedOperation = leftHandedOperation;
	}

	public boolean isCustomerUNF() {
		return customerUNF;
	}

	public void setCustomerUNF(boolean customerUNF) {
		this.customerUNF = customerUNF;
	}

	public String getAbssoluteVersion() {
		return abssoluteVersion;
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

	public Map<String,String> getSystemSettings() {
		return systemSettings;
	}

	public void setSystemSettings(Map<String,String> systemSettings) {
		this.systemSettings = systemSettings;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	/**
	 * systemUser and password mirror the same-named fields of RestMobileDeviceInfoDTO but are
	 * separate fields; nothing here copies one to the other.
	 */
	private String systemUser;
	public String getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(String systemUser) {
		this.systemUser = systemUser;
	}

	private String password;
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
