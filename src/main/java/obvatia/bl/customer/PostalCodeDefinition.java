/*
 * Describes a postal code format for a country: a code and a description, a mask, a length and a
 * flag marking the default mask. The country and the definition are held as long ids, not as
 * objects.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: postal code definition record, with the fields its persistence delegate reads and writes.
 */
public class PostalCodeDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private long countryID;
	private boolean defaultMask;
	/**
	 * A long field separate from the object's own id passed to the constructor; this class does
	 * not relate the two.
	 */
	private long definitionID;
	private String description;
	/**
	 * A byte, so only lengths up to 127 fit; a cast such as (byte) 200 gives -56.
	 */
	private byte pcLength;
	private String pcMask;

	public PostalCodeDefinition() {
		super();
	}

	public PostalCodeDefinition(long id) {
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

	public long getCountryID() {
		return countryID;
	}

	public void setCountryID(long countryID) {
		this.countryID = countryID;
	}

	public boolean isDefaultMask() {
		return defaultMask;
	}

	public void setDefaultMask(boolean defaultMask) {
		this.defaultMask = defaultMask;
	}

	public long getDefinitionID() {
		return definitionID;
	}

	public void setDefinitionID(long definitionID) {
		this.definitionID = definitionID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getPcLength() {
		return pcLength;
	}

	public void setPcLength(byte pcLength) {
		this.pcLength = pcLength;
	}

	public String getPcMask() {
		return pcMask;
	}

	public void setPcMask(String pcMask) {
		this.pcMask = pcMask;
	}
}
