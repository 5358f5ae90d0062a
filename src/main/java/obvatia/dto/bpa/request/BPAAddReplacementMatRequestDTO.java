/*
 * Request body for adding a replacement mat: a RestMobileDeviceInfoDTO, a route control bulk pack
 * stop id, a container id code and a unique item id, each held as given with no checks.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAAddReplacementMatRequestDTO.
 */
public class BPAAddReplacementMatRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the setter keeps the given object itself, so the getter returns that shared
	 * instance.
	 */
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	private long routeControlBulkPackStopID;
	private String containerIDCode;
	/**
	 * Primitive, so it reads 0 when never set rather than null.
	 */
	private long uniqueItemID;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public long getRouteControlBulkPackStopID() {
		return routeControlBulkPackStopID;
	}

	public void setRouteControlBulkPackStopID(long routeControlBulkPackStopID) {
		this.routeControlBulkPackStopID = routeControlBulkPackStopID;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

}
