package obvatia.exceptions;

/** Thrown when the versions of database, resources, patches or agents do not match the server's. */
public class InvalidVersionException extends ServerArchipelException {

    /**
     * Fixed so serialized instances stay readable; changing it breaks deserialization of older
     * streams.
     */
    private static final long serialVersionUID = 1L;

    public InvalidVersionException() {
        super();
    }

    public InvalidVersionException(String message) {
        super(message);
    }

    /**
     * Argument order is errorCode, then message; swapping them still compiles, since both are
     * strings.
     */
    public InvalidVersionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
