package obvatia.exceptions;

/** Thrown when a sequence that the code needs does not exist. */
public class SequenceNotFound extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    /**
     * With no message, getMessage and getOriginalMessage both give null.
     */
    public SequenceNotFound() {
        super();
    }

    public SequenceNotFound(String message) {
        super(message);
    }

    public SequenceNotFound(String errorCode, String message) {
        super(errorCode, message);
    }
}
