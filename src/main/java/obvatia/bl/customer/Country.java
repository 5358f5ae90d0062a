/*
 * Holds a country's code, description, journal code and define-tax flag, with references to its
 * communication info, postal info, default currency and postal code definition. Each reference is
 * a separate object that stays null until set; the accessors only store and return them.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: country record, with the fields its persistence delegate reads and writes.
 */
public class Country extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * CountryCommInfo and CountryPostalInfo are held as whole objects, so these accessors share
	 * them by reference rather than copying them.
	 */
	private CountryCommInfo countryCommInfo;
	private CountryPostalInfo countryPostalInfo;
	/**
	 * The country's default currency; a Customer holds its own currency field, which is not read
	 * from here.
	 */
	private Currency defaultCurrency;
	private boolean defineTax;
	private String description;
	private String journalCode;
	private PostalCodeDefinition postalCodeDef;

	public Country() {
		super();
	}

	public Country(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CountryCommInfo getCountryCommInfo() {
		return countryCommInfo;
	}

	public void setCountryCommInfo(CountryCommInfo countryCommInfo) {
		this.countryCommInfo = countryCommInfo;
	}

	public CountryPostalInfo getCountryPostalInfo() {
		return countryPostalInfo;
	}

	public void setCountryPostalInfo(CountryPostalInfo countryPostalInfo) {
		this.countryPostalInfo = countryPostalInfo;
	}

	public Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(Currency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public boolean isDefineTax() {
		return defineTax;
	}

	public void setDefineTax(boolean defineTax) {
		this.defineTax = defineTax;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJournalCode() {
		return journalCode;
	}

	public void setJournalCode(String journalCode) {
		this.journalCode = journalCode;
	}

	public PostalCodeDefinition getPostalCodeDef() {
		return postalCodeDef;
	}

	public void setPostalCodeDef(PostalCodeDefinition postalCodeDef) {
		this.postalCodeDef = postalCodeDef;
	}
}
