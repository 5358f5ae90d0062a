package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: phone fax definition record, with the fields its persistence delegate reads and writes.
 */
public class PhoneFaxDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String internationalPhoneMask;
	private String nationalPhoneNoMask;
	/** The country whose numbers the masks check (PHONEFAXDEFINITION.COUNTRY_ID). */
	private Country country;

	public PhoneFaxDefinition() {
		super();
	}

	public PhoneFaxDefinition(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getInternationalPhoneMask() {
		return internationalPhoneMask;
	}

	public void setInternationalPhoneMask(String internationalPhoneMask) {
		this.internationalPhoneMask = internationalPhoneMask;
	}

	public String getNationalPhoneNoMask() {
		return nationalPhoneNoMask;
	}

	public void setNationalPhoneNoMask(String nationalPhoneNoMask) {
		this.nationalPhoneNoMask = nationalPhoneNoMask;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
