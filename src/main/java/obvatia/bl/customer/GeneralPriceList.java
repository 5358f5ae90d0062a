/*
 * Header of a price list: code, description, currency, usage and price type, plus the active,
 * auto-update and master-account flags. It is not a GenericPrice. Instead, each GenericPrice
 * record names its list through its generalPriceList field, and this class keeps no collection of
 * prices.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: general price list record, with the fields its persistence delegate reads and writes.
 */
public class GeneralPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The booleans here start false and are read through is-named getters.
	 */
	private boolean inheritedFromMasterAccount;
	private boolean active;
	private boolean autoPriceUpdate;
	private String priceIndexCode;
	/**
	 * priceType and usage are bare ints whose meanings are not defined in this class, and their
	 * setters accept any value.
	 */
	private int priceType;

	private String code;
	private Currency currency;
	private String description;
	private int usage;

	public GeneralPriceList() {
		super();
	}

	public GeneralPriceList(long id) {
		super(id);
	}

	/**
	 * Empty, so this method gives no field a default.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAutoPriceUpdate() {
		return autoPriceUpdate;
	}

	public void setAutoPriceUpdate(boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public boolean isInheritedFromMasterAccount() {
		return inheritedFromMasterAccount;
	}

	public void setInheritedFromMasterAccount(boolean inheritedFromMasterAccount) {
		this.inheritedFromMasterAccount = inheritedFromMasterAccount;
	}

}
