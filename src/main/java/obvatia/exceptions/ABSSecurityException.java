package obvatia.exceptions;

/** Thrown when a caller asks for data that its customer may not see. */
public class ABSSecurityException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public ABSSecurityException() {
        super();
    }

    public ABSSecurityException(String message) {
        super(message);
    }

    /**
     * Lets the thrower give an error code apart from the text, unlike the one-argument form.
     */
    public ABSSecurityException(String errorCode, String message) {
        super(errorCode, message);
    }
}
