/*
 * Stores one customer's value for one MUA setting, keyed by raw customer and setting ids rather
 * than object links.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

/**
 * Data of a MUACustomerSettings.
 */
public class MUACustomerSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are longs that default to zero, which the class does not distinguish from a real
	 * id.
	 */
	private long customerId;
	private long muaSettingsId;
	private String settingValue;

	public MUACustomerSettings() {
	}

	public MUACustomerSettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getMuaSettingsId() {
		return muaSettingsId;
	}

	public void setMuaSettingsId(long muaSettingsId) {
		this.muaSettingsId = muaSettingsId;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}

}
