package obvatia.exceptions;

/** Thrown at the end of a nested transaction to roll back only its savepoint. */
public class NestedTransactionProcessException extends ServerArchipelException {

    /**
     * Fixed so serialized instances stay readable; changing it breaks deserialization of older
     * streams.
     */
    private static final long serialVersionUID = 1L;

    public NestedTransactionProcessException() {
        super();
    }

    public NestedTransactionProcessException(String message) {
        super(message);
    }

    /**
     * Argument order is errorCode, then message; swapping them still compiles, since both are
     * strings.
     */
    public NestedTransactionProcessException(String errorCode, String message) {
        super(errorCode, message);
    }
}
