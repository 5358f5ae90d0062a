package obvatia.exceptions;

/** Thrown when a search or a login attempt is exhausted (no more rows, too many retries). */
public class ExhaustedResultSetException extends ServerArchipelException {

    /**
     * Fixed so serialized instances stay compatible across builds that keep the same fields.
     */
    private static final long serialVersionUID = 1L;

    public ExhaustedResultSetException() {
        super();
    }

    public ExhaustedResultSetException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; the single-String constructor takes the message, not a code.
     */
    public ExhaustedResultSetException(String errorCode, String message) {
        super(errorCode, message);
    }
}
