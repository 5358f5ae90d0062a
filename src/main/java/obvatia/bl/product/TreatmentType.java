/*
 * Treatment type record with a description from PersistentObjectDesc: code, legacy code, sort
 * code, color, flags for active, external and register-by-default, a CharacteristicsTemplate, and
 * sterilization settings (resterilization allowed, temperature as a double, time and cool-down
 * time as ints). The int treatmenttypetype code has no meaning defined in this class. Every setter
 * stores its value as given with no range check, and fillDefaultValues sets nothing, so numbers
 * start at 0, flags at false and references at null.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.CharacteristicsTemplate;

/**
 * Data of a TreatmentType.
 */
public class TreatmentType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean allowresterilization;
	private CharacteristicsTemplate characteristicsTemplate;
	private String code;
	private String color;
	/**
	 * Int with no unit stated in this class; stored and returned as given, like sterilizationtime.
	 */
	private int cooldowntime;
	private boolean external;
	private String legacyCode;
	private boolean registerByDefault;
	/**
	 * sortcode is a String, so if compared as strings "10" orders before "9".
	 */
	private String sortcode;
	/**
	 * A double, unlike the two int time fields; no unit is stated in this class.
	 */
	private double sterilizationtemperature;
	private int sterilizationtime;
	private int treatmenttypetype;

	public TreatmentType() {
	}

	public TreatmentType(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAllowresterilization() {
		return allowresterilization;
	}

	public void setAllowresterilization(boolean allowresterilization) {
		this.allowresterilization = allowresterilization;
	}

	public CharacteristicsTemplate getCharacteristicsTemplate() {
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getCooldowntime() {
		return cooldowntime;
	}

	public void setCooldowntime(int cooldowntime) {
		this.cooldowntime = cooldowntime;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public boolean isRegisterByDefault() {
		return registerByDefault;
	}

	public void setRegisterByDefault(boolean registerByDefault) {
		this.registerByDefault = registerByDefault;
	}

	public String getSortcode() {
		return sortcode;
	}

	public void setSortcode(String sortcode) {
		this.sortcode = sortcode;
	}

	public double getSterilizationtemperature() {
		return sterilizationtemperature;
	}

	public void setSterilizationtemperature(double sterilizationtemperature) {
		this.sterilizationtemperature = sterilizationtemperature;
	}

	public int getSterilizationtime() {
		return sterilizationtime;
	}

	public void setSterilizationtime(int sterilizationtime) {
		this.sterilizationtime = sterilizationtime;
	}

	public int getTreatmenttypetype() {
		return treatmenttypetype;
	}

	public void setTreatmenttypetype(int treatmenttypetype) {
		this.treatmenttypetype = treatmenttypetype;
	}

}
