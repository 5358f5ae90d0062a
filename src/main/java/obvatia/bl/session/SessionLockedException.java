package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown when the business unit or language of a session is changed while a job holds the
 * session locked (Session.lock).
 */
public class SessionLockedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers catching ServerArchipelException catch this too.
	 */
	public SessionLockedException(String message) {
		super(message);
	}
}
