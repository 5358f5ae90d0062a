/*
 * Carries one scanned mat id code, a location check flag and a RestMobileDeviceInfoDTO.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAScanMatRequestDTO.
 */
public class BPAScanMatRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	/**
	 * Defaults to false, so the flag is off unless setLocationCheck(true) is called.
	 */
	private boolean locationCheck;
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isLocationCheck() {
		return locationCheck;
	}

	public void setLocationCheck(boolean locationCheck) {
		this.locationCheck = locationCheck;
	}

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

}
