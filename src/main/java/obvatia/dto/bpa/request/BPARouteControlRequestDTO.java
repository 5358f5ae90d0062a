/*
 * Asks for route control data by date and packing step, with a RestMobileDeviceInfoDTO.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPARouteControlRequestDTO.
 */
public class BPARouteControlRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Travels as a long rather than a date type, and this class fixes no unit or epoch for it; 0
	 * when unset.
	 */
	private long routeControlDate;
	private int packingStep;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public long getRouteControlDate() {
		return routeControlDate;
	}

	public void setRouteControlDate(long routeControlDate) {
		this.routeControlDate = routeControlDate;
	}

	public int getPackingStep() {
		return packingStep;
	}

	public void setPackingStep(int packingStep) {
		this.packingStep = packingStep;
	}

}
