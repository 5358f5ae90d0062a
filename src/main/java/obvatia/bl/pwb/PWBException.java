package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Raised by the residential (PWB) processing when a scan or note is not allowed; the message says why.
 */
public class PWBException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the message, with no cause attached.
	 */
	public PWBException(String message) {
		super(message);
	}
}
