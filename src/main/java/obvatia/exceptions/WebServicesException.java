package obvatia.exceptions;

/** Thrown by web service entry points with an error code (e.g. ERR_LOGIN_002) that the caller maps to its answer. */
public class WebServicesException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public WebServicesException() {
        super();
    }

    /**
     * Only the message is set; getErrorCode gives an empty string until setErrorCode is called.
     */
    public WebServicesException(String message) {
        super(message);
    }

    public WebServicesException(String errorCode, String message) {
        super(errorCode, message);
    }
}
