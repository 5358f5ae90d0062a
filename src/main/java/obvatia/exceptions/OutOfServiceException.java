package obvatia.exceptions;

/** Thrown when an item cannot be reserved because it is out of service. */
public class OutOfServiceException extends ServerArchipelException {

    /**
     * Fixed so serialized instances keep deserializing for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public OutOfServiceException() {
        super();
    }

    public OutOfServiceException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public OutOfServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
