/*
 * Holds a country's national phone length, national prefix and prefix mask; the accessors only
 * store and return them.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: country comm info record, with the fields its persistence delegate reads and writes.
 */
public class CountryCommInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A byte holds -128 to 127; the setter takes a byte, so a caller converting an int must cast,
	 * and casting 200 stores -56.
	 */
	private byte nationalPhoneLength;
	private String nationalPrefix;
	/**
	 * Stored as given; nothing here applies the mask to the prefix.
	 */
	private String nationalPrefixMask;

	public CountryCommInfo() {
		super();
	}

	public CountryCommInfo(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public byte getNationalPhoneLength() {
		return nationalPhoneLength;
	}

	public void setNationalPhoneLength(byte nationalPhoneLength) {
		this.nationalPhoneLength = nationalPhoneLength;
	}

	public String getNationalPrefix() {
		return nationalPrefix;
	}

	public void setNationalPrefix(String nationalPrefix) {
		this.nationalPrefix = nationalPrefix;
	}

	public String getNationalPrefixMask() {
		return nationalPrefixMask;
	}

	public void setNationalPrefixMask(String nationalPrefixMask) {
		this.nationalPrefixMask = nationalPrefixMask;
	}
}
