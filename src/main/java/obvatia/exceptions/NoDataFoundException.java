package obvatia.exceptions;

/** Thrown when an expected row does not exist (ORA-01403). */
public class NoDataFoundException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public NoDataFoundException() {
        super();
    }

    /**
     * toServerArchipelException builds it with this constructor for Oracle code 1403 and then sets
     * the code.
     */
    public NoDataFoundException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public NoDataFoundException(String errorCode, String message) {
        super(errorCode, message);
    }
}
