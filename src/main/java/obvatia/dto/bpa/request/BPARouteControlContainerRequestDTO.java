/*
 * Links a scanned id code with a route control id, together with a RestMobileDeviceInfoDTO.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPARouteControlContainerRequestDTO.
 */
public class BPARouteControlContainerRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	/**
	 * Long here, unlike the int routeControlId of BPABulkPackingRequestDTO.
	 */
	private long routeControlID;
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

}
