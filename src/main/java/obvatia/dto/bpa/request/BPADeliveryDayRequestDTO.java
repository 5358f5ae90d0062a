/*
 * Pairs a RestMobileDeviceInfoDTO with a packing step number for a delivery day request.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPADeliveryDayRequestDTO.
 */
public class BPADeliveryDayRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Int step with no range check here; 0 until set.
	 */
	private int packingStep;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public int getPackingStep() {
		return packingStep;
	}

	public void setPackingStep(int packingStep) {
		this.packingStep = packingStep;
	}

}
