/*
 * Holds six strings as a serializable bean: plant code, uuid, business unit code, app version,
 * system user and password. It is nested in several request DTOs of this package, and no setter
 * validates or trims its input.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a RestMobileDeviceInfoDTO.
 */
public class RestMobileDeviceInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plantCode;
	private String uuid;
	private String businessUnitCode;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	/**
	 * appVersion, systemUser and password are declared below the first accessors but behave like
	 * the fields above: null until set, returned exactly as stored.
	 */
	private String appVersion;
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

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
