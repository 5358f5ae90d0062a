/*
 * Stores a value chosen for one Preference, as text, together with the id of the system user who
 * updated it.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

public class SystemUserPreference extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Preference preference;
	private String value;
	/**
	 * Held as a plain long id, not as an object reference, and zero until set.
	 */
	private long updatedBySystemUserID;

	public SystemUserPreference() {
	}

	public SystemUserPreference(long id) {
		setID(id);
	}

	public Preference getPreference() {
		return preference;
	}

	public void setPreference(Preference preference) {
		this.preference = preference;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getUpdatedBySystemUserID() {
		return updatedBySystemUserID;
	}

	public void setUpdatedBySystemUserID(long updatedBySystemUserID) {
		this.updatedBySystemUserID = updatedBySystemUserID;
	}

}
