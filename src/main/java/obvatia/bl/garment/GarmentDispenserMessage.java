/*
 * Persistent message record for garment dispensers: a code, a description, the message text and an
 * int interface type, all stored as given with no checks between them.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a GarmentDispenserMessage.
 */
public class GarmentDispenserMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private int interfaceType;
	private String message;

	public GarmentDispenserMessage() {
	}

	/**
	 * Sets only the ID; the three text fields stay null and interfaceType stays 0 until set.
	 */
	public GarmentDispenserMessage(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
