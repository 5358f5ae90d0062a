package obvatia.exceptions;

/** Signals that the work done must not be committed; the transaction aspect rethrows it without logging. */
public class TransactionShouldNotBeCommittedException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public TransactionShouldNotBeCommittedException() {
        super();
    }

    /**
     * Only the message is set; the error code stays empty and the original message falls back to
     * the message.
     */
    public TransactionShouldNotBeCommittedException(String message) {
        super(message);
    }

    public TransactionShouldNotBeCommittedException(String errorCode, String message) {
        super(errorCode, message);
    }
}
