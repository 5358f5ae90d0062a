package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Activity.
 */
public class Activity extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String legacyActivityCode;

	public Activity() {
	}

	public Activity(long id) {
		setID(id);
	}

	/**
	 * Sets nothing; the fields keep Java defaults (false, null).
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacyActivityCode() {
		return legacyActivityCode;
	}

	public void setLegacyActivityCode(String legacyActivityCode) {
		this.legacyActivityCode = legacyActivityCode;
	}

	/** The activity codes per language (DescriptionObject text = the code). */
	private ArrayList<DescriptionObject> allCodes;

	public ArrayList<DescriptionObject> getAllCodes() {
		return allCodes;
	}

	/**
	 * Takes the codes (element 0) and descriptions (element 1) per language, as
	 * DescriptionObjectPDHelper.loadCodesAndDescriptions gives them.
	 */
	@SuppressWarnings("unchecked")
	public void setAllDescriptions(List<?> codesAndDescriptions) {
		// null or empty clears both lists. [codes] sets the codes and clears the descriptions.
		// [codes, descs] sets both.
		allCodes = codesAndDescriptions == null || codesAndDescriptions.isEmpty() ? null
				: (ArrayList<DescriptionObject>) codesAndDescriptions.get(0);
		super.setAllDescriptions(codesAndDescriptions == null || codesAndDescriptions.size() < 2 ? null
				: (ArrayList<DescriptionObject>) codesAndDescriptions.get(1));
	}

	/** Also accepts the codes-and-descriptions pair of lists (given as a raw list). */
	@Override
	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		// The parameter is viewed as List<?> so the call below binds to the List<?> overload, not
		// back to this method; typing it as ArrayList would recurse without end.
		List<?> raw = allDescriptions;
		// An empty list or a list of descriptions goes straight to the superclass; only a first
		// element that is itself a List marks the codes-and-descriptions pair.
		if (raw != null && !raw.isEmpty() && raw.get(0) instanceof List) {
			setAllDescriptions(raw);
		} else {
			super.setAllDescriptions(allDescriptions);
		}
	}
}
