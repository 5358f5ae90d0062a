package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a CharacteristicsTemplate.
 */
public class CharacteristicsTemplate extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public CharacteristicsTemplate() {
	}

	public CharacteristicsTemplate(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Null until set.
	 */
	private String code;
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** Sets the template's descriptions to the one description in the given language. */
	public void setAllDescriptions(obvatia.bl.customer.Language language, String description) {
		// A new single-entry list is built on every call and handed to setAllDescriptions(list).
		// The ' ' first argument is passed on as it stands.
		java.util.ArrayList<obvatia.bl.DescriptionObject> list = new java.util.ArrayList<>();
		list.add(new obvatia.bl.DescriptionObject(' ', language, description));
		setAllDescriptions(list);
	}
}
