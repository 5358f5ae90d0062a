/*
 * Bundles a nested RestMobileDeviceInfoDTO with four long IDs: a unique item, an active and a
 * suggested stock location, and a current route control. No setter checks its input, so an unset
 * ID stays 0 and the nested object stays null.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAStoreMatRequestDTO.
 */
public class BPAStoreMatRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	private long uniqueItemId;
	private long activeStockLocationId;
	/**
	 * Stored apart from activeStockLocationId; the two may hold the same or different values, and
	 * nothing here compares them.
	 */
	private long suggestedStockLocationId;
	private long currentRouteControlID;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public long getUniqueItemId() {
		return uniqueItemId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}

	public long getActiveStockLocationId() {
		return activeStockLocationId;
	}

	public void setActiveStockLocationId(long activeStockLocationId) {
		this.activeStockLocationId = activeStockLocationId;
	}

	public long getSuggestedStockLocationId() {
		return suggestedStockLocationId;
	}

	public void setSuggestedStockLocationId(long suggestedStockLocationId) {
		this.suggestedStockLocationId = suggestedStockLocationId;
	}

	public long getCurrentRouteControlID() {
		return currentRouteControlID;
	}

	public void setCurrentRouteControlID(long currentRouteControlID) {
		this.currentRouteControlID = currentRouteControlID;
	}

}
