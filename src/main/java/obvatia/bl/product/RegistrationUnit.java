/*
 * Persistent record holding one code string, declared below the constructors; fillDefaultValues
 * sets nothing, so code stays null until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a RegistrationUnit.
 */
public class RegistrationUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public RegistrationUnit() {
	}

	public RegistrationUnit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String code;
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
