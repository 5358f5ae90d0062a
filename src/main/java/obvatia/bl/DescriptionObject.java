package obvatia.bl;

import obvatia.bl.customer.Language;

import java.io.Serializable;

/**
 * One description of a PersistentObjectDesc in one language, with the change flag ('I', 'U',
 * 'D') that tells DescriptionObjectPDHelper how to store it.
 */
public class DescriptionObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 'I', 'U' or 'D' for DescriptionObjectPDHelper;
	 * PersistentObjectDesc.setAllDescriptions(Language, String) creates one with ' ', which is
	 * none of these.
	 */
	private char dbFlag;
	private Language language;
	private String description;

	/**
	 * Leaves dbFlag as the char zero and language and description null.
	 */
	public DescriptionObject() {
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		this.dbFlag = dbFlag;
		this.language = language;
		this.description = description;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
