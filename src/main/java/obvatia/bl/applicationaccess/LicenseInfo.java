/*
 * Holds one licence text and the name of the file it came from;
 * IApplicationAccessMgr.compareLicenses takes two of these.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LicenseInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a plain String; nothing in this class parses or checks it.
	 */
	private String license;
	private String licenseFilename;

	public LicenseInfo() {
	}

	public LicenseInfo(long id) {
		setID(id);
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getLicenseFilename() {
		return licenseFilename;
	}

	public void setLicenseFilename(String licenseFilename) {
		this.licenseFilename = licenseFilename;
	}

}
