package obvatia.bl.session;

/**
 * The application server has been shut down while the caller still needed it.
 */
public class AppServerStoppedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. This form always carries the same fixed message.
	 */
	public AppServerStoppedException() {
		super("The application server has been stopped");
	}

	public AppServerStoppedException(String message) {
		super(message);
	}
}
