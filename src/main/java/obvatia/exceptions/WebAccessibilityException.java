package obvatia.exceptions;

/** Thrown when an outside web service cannot be reached. */
public class WebAccessibilityException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    /**
     * With no message, getMessage and getOriginalMessage both give null.
     */
    public WebAccessibilityException() {
        super();
    }

    public WebAccessibilityException(String message) {
        super(message);
    }

    public WebAccessibilityException(String errorCode, String message) {
        super(errorCode, message);
    }
}
