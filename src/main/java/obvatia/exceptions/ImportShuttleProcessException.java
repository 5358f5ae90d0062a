package obvatia.exceptions;

/** Thrown when a shuttle import is already running for the business unit in another session. */
public class ImportShuttleProcessException extends ServerArchipelException {

    /**
     * Fixed so serialized instances stay readable; changing it breaks deserialization of older
     * streams.
     */
    private static final long serialVersionUID = 1L;

    public ImportShuttleProcessException() {
        super();
    }

    public ImportShuttleProcessException(String message) {
        super(message);
    }

    /**
     * Argument order is errorCode, then message; swapping them still compiles, since both are
     * strings.
     */
    public ImportShuttleProcessException(String errorCode, String message) {
        super(errorCode, message);
    }
}
