/*
 * Holds one tax-area look-up result: a confidence indicator, a tax area ID and an address split
 * into country, state, county, city, postal code and two street lines, plus a list of district
 * names.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.util.List;

/**
 * Data transfer object: dtotax area result.
 */
public class DTOTaxAreaResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a plain int; this class sets no range and does no check on it.
	 */
	private int confidenceIndicator;
	/**
	 * A list rather than a single string, stored by reference and null until set, so callers must
	 * handle both null and empty.
	 */
	private List<String> district;
	/**
	 * A String, unlike the long IDs elsewhere in these DTOs, so any leading zeros in it are kept
	 * as given.
	 */
	private String taxAreaID;
	private String country;
	private String state;
	private String county;
	private String city;
	private String postalCode;
	private String streetAddress1;
	private String streetAddress2;

	public int getConfidenceIndicator() {
		return confidenceIndicator;
	}

	public void setConfidenceIndicator(int confidenceIndicator) {
		this.confidenceIndicator = confidenceIndicator;
	}

	public List<String> getDistrict() {
		return district;
	}

	public void setDistrict(List<String> district) {
		this.district = district;
	}

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}
}
