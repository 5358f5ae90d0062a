package obvatia.bl;

import obvatia.bl.customer.Language;

import java.util.ArrayList;

/**
 * A persistent object with descriptions in several languages.
 */
public class PersistentObjectDesc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set or until the first addDescription; getDescription(Language) treats null as no
	 * descriptions.
	 */
	private ArrayList<DescriptionObject> allDescriptions;
	/** The description read for one language (e.g. the session's), when not all are loaded. */
	private String description;

	public PersistentObjectDesc() {
	}

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	/**
	 * Replaces the descriptions by one, in the given language.
	 */
	public void setAllDescriptions(Language language, String description) {
		allDescriptions = new ArrayList<DescriptionObject>();
		// Flag ' ': the new description carries none of 'I', 'U', 'D'.
		allDescriptions.add(new DescriptionObject(' ', language, description));
	}

	/**
	 * Adds a description (the list is created on first use).
	 */
	public void addDescription(DescriptionObject descriptionObject) {
		if (allDescriptions == null) {
			allDescriptions = new ArrayList<DescriptionObject>();
		}
		allDescriptions.add(descriptionObject);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the description object in the given language (matched by language id), or null.
	 */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null || language == null) {
			return null;
		}
		for (DescriptionObject d : allDescriptions) {
			// Matched by id, so another Language instance of the same row matches; entries without
			// a language are skipped, and the first match wins.
			if (d.getLanguage() != null && d.getLanguage().getID() == language.getID()) {
				return d;
			}
		}
		return null;
	}
}
