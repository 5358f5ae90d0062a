/*
 * Carries a RestMobileDeviceInfoDTO and one scanned id code for returning items.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAReturnItemsRequestDTO.
 */
public class BPAReturnItemsRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * One code per request; null until set, and no format check is done here.
	 */
	private String idCode;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

}
