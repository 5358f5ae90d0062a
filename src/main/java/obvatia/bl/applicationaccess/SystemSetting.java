/*
 * Holds one configuration setting as persisted data: a name, its value as text, an optional plant
 * and group, bounds and allowed characters, a factory default and a one-character value type. The
 * class only stores these fields, and SystemSettingMin reads name, typeOfValue, value and
 * useAsDefault to build the typed, cached form.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class SystemSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double maxValue;
	private String name;
	private Plant plant;
	/**
	 * Stored as text whatever its type, and converted by SystemSettingMin after trimming; for
	 * example " 42 " with type 'I' becomes the Integer 42.
	 */
	private String value;
	private boolean useAsDefault;
	private String allowedChars;
	private boolean defaultAllowed;
	private String description;
	private String factoryDefault;
	private SettingGroup group;
	private double minValue;
	/**
	 * SystemSettingMin.convert matches this case-insensitively, so 'i' and 'I' both give an
	 * Integer. A code outside I, L, F, D, B and C leaves the value as text.
	 */
	private char typeOfValue;

	public SystemSetting() {
	}

	public SystemSetting(long id) {
		setID(id);
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	public String getAllowedChars() {
		return allowedChars;
	}

	public void setAllowedChars(String allowedChars) {
		this.allowedChars = allowedChars;
	}

	public boolean isDefaultAllowed() {
		return defaultAllowed;
	}

	public void setDefaultAllowed(boolean defaultAllowed) {
		this.defaultAllowed = defaultAllowed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryDefault() {
		return factoryDefault;
	}

	public void setFactoryDefault(String factoryDefault) {
		this.factoryDefault = factoryDefault;
	}

	public SettingGroup getGroup() {
		return group;
	}

	public void setGroup(SettingGroup group) {
		this.group = group;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public char getTypeOfValue() {
		return typeOfValue;
	}

	public void setTypeOfValue(char typeOfValue) {
		this.typeOfValue = typeOfValue;
	}

}
