package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.util.Locale;

/**
 * Persistent object: language record, with the fields its persistence delegate reads and writes.
 */
public class Language extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private boolean translateDescription;

	public Language() {
		super();
	}

	public Language(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so a new language keeps a null code and description and translateDescription
	 * false.
	 */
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

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}

	/** The locale of the language, from its code ("EN_US" gives en_US, "NL" gives nl). */
	public Locale getLocale() {
		String c = getCode();
		// A null or empty code gives the JVM default locale instead of an empty one.
		if (c == null || c.isEmpty()) {
			return Locale.getDefault();
		}
		// Underscore and hyphen both split; parts after the second are dropped, so "en-GB-x" gives
		// en_GB.
		String[] parts = c.split("[_-]");
		return parts.length > 1 ? new Locale(parts[0].toLowerCase(), parts[1].toUpperCase()) : new Locale(parts[0].toLowerCase());
	}
}
