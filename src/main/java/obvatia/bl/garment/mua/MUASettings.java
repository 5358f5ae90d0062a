/*
 * Describes one MUA setting by name, display name, description, int type, current value and
 * default value.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

/**
 * Data of a MUASettings.
 */
public class MUASettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * value and defaultValue are stored separately, and nothing here falls back to the default
	 * when value is null.
	 */
	private String defaultValue;
	private String description;
	private String displayName;
	private String name;
	private int type;
	private String value;

	public MUASettings() {
	}

	public MUASettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
