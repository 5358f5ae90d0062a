/*
 * Carries a customer logo mat scan: the scanned id code, a bulk packing line id, a
 * RestMobileDeviceInfoDTO and a scan type code.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAScanCustomerLogoMatRequestDTO.
 */
public class BPAScanCustomerLogoMatRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private long bulkPackingLineID;
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	/**
	 * Int code whose meaning is not set in this class; 0 until setScanType is called.
	 */
	private int scanType;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getBulkPackingLineID() {
		return bulkPackingLineID;
	}

	public void setBulkPackingLineID(long bulkPackingLineID) {
		this.bulkPackingLineID = bulkPackingLineID;
	}

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

}
