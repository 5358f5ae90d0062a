/*
 * Persistent mobile device with a code and a description, assigned to a BusinessUnit.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a MobileDevice.
 */
public class MobileDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A reference object that stays null until set or loaded.
	 */
	private BusinessUnit businessUnit;
	private String description;

	public MobileDevice() {
	}

	public MobileDevice(long id) {
		// Only the ID is set here, so code, description and business unit are null until filled.
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private String code;
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
