package obvatia.bl.webservice.errors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the web-service error codes (ABS..., CUS..., PRD..., ...), read from the bundle
 * obvatia.bl.webservice.errors.ErrorMessages_Res. An empty or null code has an empty text; a code
 * without text returns the code itself.
 */
public final class ErrorMessages {

	private static final ErrorMessages INSTANCE = new ErrorMessages();
	private final ResourceBundle bundle;

	private ErrorMessages() {
		ResourceBundle b = null;
		try {
			// A missing bundle is not an error: bundle stays null and every code is then its own
			// text.
			b = ResourceBundle.getBundle("obvatia.bl.webservice.errors.ErrorMessages_Res");
		} catch (MissingResourceException e) {
			b = null;
		}
		bundle = b;
	}

	public static ErrorMessages getInstance() {
		return INSTANCE;
	}

	public String getMessage(String code) {
		if (code == null || code.isEmpty()) {
			return "";
		}
		if (bundle != null && bundle.containsKey(code)) {
			return bundle.getString(code);
		}
		return code;
	}
}
