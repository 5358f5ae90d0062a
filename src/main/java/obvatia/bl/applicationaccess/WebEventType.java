/*
 * Maps each web-portal event kind to its fixed integer code.
 */
package obvatia.bl.applicationaccess;

/**
 * What a web-portal event row (WEBPORTALEVENT.EVENTTYPE) records.
 */
public enum WebEventType {
	LOGIN(1), LOGOUT(2), SAVE_DATA(3), SITAG_MOBILE_LOGIN(10), SITAG_MOBILE_IDCODE_SCAN(11);

	private final int code;

	WebEventType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Scans all constants. A code with no match, such as 4, returns null rather than throwing.
	 */
	public static WebEventType fromCode(int code) {
		for (WebEventType t : values())
			if (t.code == code)
				return t;
		return null;
	}
}
