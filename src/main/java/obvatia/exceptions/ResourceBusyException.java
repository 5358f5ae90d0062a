package obvatia.exceptions;

/** Thrown when a row lock cannot be taken because another session holds it (ORA-00054). */
public class ResourceBusyException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    /**
     * With no message, getMessage and getOriginalMessage both give null.
     */
    public ResourceBusyException() {
        super();
    }

    public ResourceBusyException(String message) {
        super(message);
    }

    public ResourceBusyException(String errorCode, String message) {
        super(errorCode, message);
    }
}
