/*
 * Defines a preference with a default value and a description as text. SystemUserPreference rows
 * point to it and hold a chosen value.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

public class Preference extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String defaultValue;
	private String description;

	public Preference() {
	}

	public Preference(long id) {
		setID(id);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
