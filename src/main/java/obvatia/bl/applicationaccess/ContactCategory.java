package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * A lookup value with a code and a description. Both are plain fields, stored as given with no
 * uniqueness or format check.
 */
public class ContactCategory extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public ContactCategory() {
	}

	public ContactCategory(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	/** The description in the session's language (or the factory one), as loaded with the row. */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
