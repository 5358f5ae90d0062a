/*
 * Carries one scanned mat for processing: a RestMobileDeviceInfoDTO, the scanned container id
 * code, a route control bulk pack line id and a unique item id, each held as given.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAProcessScanMatForPack2RequestDTO.
 */
public class BPAProcessScanMatForPack2RequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Stays null until set, unlike the long ids, which read 0.
	 */
	private String containerIDCode;
	/**
	 * Refers to a bulk pack line, whereas BPAAddReplacementMatRequestDTO carries a bulk pack stop
	 * id.
	 */
	private long routeControlBulkPackLineID;
	private long uniqueItemID;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public long getRouteControlBulkPackLineID() {
		return routeControlBulkPackLineID;
	}

	public void setRouteControlBulkPackLineID(long routeControlBulkPackLineID) {
		this.routeControlBulkPackLineID = routeControlBulkPackLineID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

}
