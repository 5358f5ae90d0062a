/*
 * Wraps a single RestMobileDeviceInfoDTO for serialization; that field is null until its setter is
 * called, and the getter hands back the same reference it was given.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPASystemUserRequestDTO.
 */
public class BPASystemUserRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

}
