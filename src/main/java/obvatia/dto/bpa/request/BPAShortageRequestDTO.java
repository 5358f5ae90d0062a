/*
 * Holds a type code, a packing ID, a packed quantity and a nested RestMobileDeviceInfoDTO as a
 * serializable bean. The nested class is serializable too, so Java serialization of the whole
 * request can include it; it stays null until setRestMobileDeviceInfoDTO is called.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAShortageRequestDTO.
 */
public class BPAShortageRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int code; no set of allowed values is checked here, so any int is kept as set.
	 */
	private int type;
	private long routeControlBulkPackingID;
	private int quantityPacked;
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRouteControlBulkPackingID() {
		return routeControlBulkPackingID;
	}

	public void setRouteControlBulkPackingID(long routeControlBulkPackingID) {
		this.routeControlBulkPackingID = routeControlBulkPackingID;
	}

	public int getQuantityPacked() {
		return quantityPacked;
	}

	public void setQuantityPacked(int quantityPacked) {
		this.quantityPacked = quantityPacked;
	}

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

}
