/*
 * A sorting scheme with a code and a description that owns a list of LTXSortingSchemeDetail
 * entries; each detail points back to its scheme.
 */
package obvatia.bl.pwb;

import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingScheme.
 */
public class LTXSortingScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Declared as List, not as ArrayList like the device and method lists; it is null until set,
	 * and the caller's list is kept as is.
	 */
	private List<LTXSortingSchemeDetail> allDetails;

	public LTXSortingScheme() {
	}

	public LTXSortingScheme(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<LTXSortingSchemeDetail> getAllDetails() {
		return allDetails;
	}

	public void setAllDetails(List<LTXSortingSchemeDetail> allDetails) {
		this.allDetails = allDetails;
	}

}
