/*
 * Describes one difference between two licences, as returned in the list from
 * IApplicationAccessMgr.compareLicenses. Each entry gives the module by code and name, an old and
 * a new value, a plant and a transaction type. Both compared LicenseInfo objects are kept on every
 * entry, so one list can be traced back to its pair.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class LicenseInfoAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private LicenseInfo firstLicenseInfo;
	private String moduleCode;
	private String moduleName;
	/**
	 * Both values are kept as strings, whatever the setting they describe, and start null.
	 */
	private String newValue;
	private String oldValue;
	private Plant plant;
	private LicenseInfo secondLicenseInfo;
	/**
	 * LicenseTransType declares no fields of its own; this reference starts null until set.
	 */
	private LicenseTransType licenseTransType;

	public LicenseInfoAdjustment() {
	}

	public LicenseInfoAdjustment(long id) {
		setID(id);
	}

	public LicenseInfo getFirstLicenseInfo() {
		return firstLicenseInfo;
	}

	public void setFirstLicenseInfo(LicenseInfo firstLicenseInfo) {
		this.firstLicenseInfo = firstLicenseInfo;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public LicenseInfo getSecondLicenseInfo() {
		return secondLicenseInfo;
	}

	public void setSecondLicenseInfo(LicenseInfo secondLicenseInfo) {
		this.secondLicenseInfo = secondLicenseInfo;
	}

	public LicenseTransType getLicenseTransType() {
		return licenseTransType;
	}

	public void setLicenseTransType(LicenseTransType licenseTransType) {
		this.licenseTransType = licenseTransType;
	}

}
