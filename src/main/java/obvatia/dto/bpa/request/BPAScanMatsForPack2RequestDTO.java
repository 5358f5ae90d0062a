/*
 * Carries a mat scan for a bulk packing line: a RestMobileDeviceInfoDTO, the scanned id code, the
 * current bulk packing line id and the previous one.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAScanMatsForPack2RequestDTO.
 */
public class BPAScanMatsForPack2RequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;
	private long bulkPackingLineID;
	private String idCode;
	/**
	 * Held apart from bulkPackingLineID; both are longs that read 0 when not set, so a 0 here
	 * cannot be told apart from a value that was never set.
	 */
	private long previousBulkPackingLineID;

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

	public long getBulkPackingLineID() {
		return bulkPackingLineID;
	}

	public void setBulkPackingLineID(long bulkPackingLineID) {
		this.bulkPackingLineID = bulkPackingLineID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getPreviousBulkPackingLineID() {
		return previousBulkPackingLineID;
	}

	public void setPreviousBulkPackingLineID(long previousBulkPackingLineID) {
		this.previousBulkPackingLineID = previousBulkPackingLineID;
	}

}
