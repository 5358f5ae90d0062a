package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Raised by the residential (PWB) processing when a client cannot be deleted; the message says why.
 */
public class ClientDeletionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail carried, and it is passed to the superclass unchanged.
	 */
	public ClientDeletionException(String message) {
		super(message);
	}
}
