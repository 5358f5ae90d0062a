/*
 * Holds one address: street lines, house number and extension, zip code, city, county, state, a
 * tax area ID and a Country reference. Every accessor only stores or returns its field, and
 * fillDefaultValues sets nothing, so a new address has null strings, a null country and house
 * number 0.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: address record, with the fields its persistence delegate reads and writes.
 */
public class Address extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String city;
	private String county;
	/**
	 * Primitive int, so an unset house number reads as 0 and cannot be told apart from a stored 0.
	 */
	private int houseNr;
	private String houseNrExt;
	private String state;
	private String street;
	private String street2;
	/**
	 * Kept as a String, not as a numeric ID.
	 */
	private String taxAreaID;
	/**
	 * zipCode and zipCodeNotNull are separate fields with separate setters; neither is derived
	 * from the other here.
	 */
	private String zipCode;
	private String zipCodeNotNull;

	public Address() {
		super();
	}

	public Address(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public int getHouseNr() {
		return houseNr;
	}

	public void setHouseNr(int houseNr) {
		this.houseNr = houseNr;
	}

	public String getHouseNrExt() {
		return houseNrExt;
	}

	public void setHouseNrExt(String houseNrExt) {
		this.houseNrExt = houseNrExt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getZipCodeNotNull() {
		return zipCodeNotNull;
	}

	public void setZipCodeNotNull(String zipCodeNotNull) {
		this.zipCodeNotNull = zipCodeNotNull;
	}

	/** The country of the address (ADDRESS.COUNTRY_ID). */
	private Country country;

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
