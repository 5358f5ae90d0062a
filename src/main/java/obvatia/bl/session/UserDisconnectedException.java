package obvatia.bl.session;

/**
 * A RemoteBridge call names no live session (or a target that needs one): the client has to log
 * in again.
 */
public class UserDisconnectedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it needs no throws clause on the methods it passes through.
	 */
	public UserDisconnectedException(String message) {
		super(message);
	}
}
