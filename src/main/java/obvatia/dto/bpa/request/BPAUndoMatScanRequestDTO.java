/*
 * Pairs a nested RestMobileDeviceInfoDTO with a stop ID and a unique item ID in a serializable
 * bean; both IDs read as 0 when unset.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAUndoMatScanRequestDTO.
 */
public class BPAUndoMatScanRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Named ...PackStopID here, while BPAShortPack2RequestDTO uses ...PackingStopID; the accessor
	 * names follow each field, so bean-based mapping sees two different property names.
	 */
	private long routeControlBulkPackStopID;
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

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

}
