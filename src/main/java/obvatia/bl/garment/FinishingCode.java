/*
 * Persistent finishing code with a code and a description, both null until set. The ID constructor
 * sets only the inherited ID, and fillDefaultValues changes nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a FinishingCode.
 */
public class FinishingCode extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public FinishingCode() {
	}

	public FinishingCode(long id) {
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

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
