package obvatia.exceptions;

/** Thrown when a change breaks the life span rules of a standard delivery line. */
public class LifeSpanException extends ServerArchipelException {

    /**
     * Fixed so serialized instances keep deserializing for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public LifeSpanException() {
        super();
    }

    public LifeSpanException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public LifeSpanException(String errorCode, String message) {
        super(errorCode, message);
    }
}
