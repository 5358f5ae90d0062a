package obvatia.bl;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A licensed module of a plant: its code (an ABSModules name), value, expiry date and its
 * description per language code (e.g. "EN_US").
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String value;
	private Date expireDate;
	/**
	 * Keyed by language code; a second setDescription for the same code replaces the first.
	 */
	private Map<String, String> descriptions = new HashMap<String, String>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Kept as text; ServerMgr reads some values as numbers, e.g. GARMENTDISPENSERS " 12" gives 12.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	/**
	 * The description in the language with that code; null when there is none.
	 */
	public String getDescription(String languageCode) {
		// Exact key match: "en_us" does not find "EN_US".
		return descriptions.get(languageCode);
	}

	public void setDescription(String languageCode, String description) {
		descriptions.put(languageCode, description);
	}
}
