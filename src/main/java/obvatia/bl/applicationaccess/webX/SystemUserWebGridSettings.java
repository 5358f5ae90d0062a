/*
 * Stores a grid setting for one web component as a string value that this class does not parse.
 * Only the component name identifies it here, and this class holds no user field.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

public class SystemUserWebGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String component;
	private String value;

	public SystemUserWebGridSettings() {
	}

	public SystemUserWebGridSettings(long id) {
		setID(id);
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
