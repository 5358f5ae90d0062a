/*
 * Serializable bean with two int values about a license, one for the exceeded value and one for
 * the maximum; nothing links or checks them.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a LicenseCheckerUHFConcentratorDTO.
 */
public class LicenseCheckerUHFConcentratorDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both read 0 until set.
	 */
	private int licenseExceededValue;
	private int licenseMaxValue;

	public int getLicenseExceededValue() {
		return licenseExceededValue;
	}

	public void setLicenseExceededValue(int licenseExceededValue) {
		this.licenseExceededValue = licenseExceededValue;
	}

	public int getLicenseMaxValue() {
		return licenseMaxValue;
	}

	public void setLicenseMaxValue(int licenseMaxValue) {
		this.licenseMaxValue = licenseMaxValue;
	}

}
