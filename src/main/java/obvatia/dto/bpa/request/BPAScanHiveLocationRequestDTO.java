/*
 * Reports a hive location scan: a RestMobileDeviceInfoDTO, the suggested stock location id, and
 * the scanned active location both as its id code and as an id. The two forms of the scanned
 * location are separate fields, so nothing here keeps them matching. The suggested id sits beside
 * them, so the suggested and scanned locations arrive in the same request and can be compared.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAScanHiveLocationRequestDTO.
 */
public class BPAScanHiveLocationRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Null until set, while the matching numeric id reads 0.
	 */
	private String scannedActiveStockLocationIdCode;
	private long suggestedStockLocationId;
	/**
	 * Not derived from the scanned id code; both must be set separately.
	 */
	private long scannedActiveStockLocationId;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public String getScannedActiveStockLocationIdCode() {
		return scannedActiveStockLocationIdCode;
	}

	public void setScannedActiveStockLocationIdCode(String scannedActiveStockLocationIdCode) {
		this.scannedActiveStockLocationIdCode = scannedActiveStockLocationIdCode;
	}

	public long getSuggestedStockLocationId() {
		return suggestedStockLocationId;
	}

	public void setSuggestedStockLocationId(long suggestedStockLocationId) {
		this.suggestedStockLocationId = suggestedStockLocationId;
	}

	public long getScannedActiveStockLocationId() {
		return scannedActiveStockLocationId;
	}

	public void setScannedActiveStockLocationId(long scannedActiveStockLocationId) {
		this.scannedActiveStockLocationId = scannedActiveStockLocationId;
	}

}
