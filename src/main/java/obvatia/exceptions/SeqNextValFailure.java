package obvatia.exceptions;

/** Thrown when the next value of a sequence cannot be obtained. */
public class SeqNextValFailure extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public SeqNextValFailure() {
        super();
    }

    /**
     * The message also serves as getOriginalMessage, since no separate original text is set.
     */
    public SeqNextValFailure(String message) {
        super(message);
    }

    public SeqNextValFailure(String errorCode, String message) {
        super(errorCode, message);
    }
}
