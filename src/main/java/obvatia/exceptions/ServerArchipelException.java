package obvatia.exceptions;

/**
 * Base checked exception of the application server. Besides the message it carries an error code
 * (a message key, an Oracle error number or a short symbolic code such as "NOLANGUAGE") that
 * callers and the desktop client use to recognise the failure.
 */
public class ServerArchipelException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Symbolic or numeric code of the error; empty when the thrower gave none. */
    private String errorCode = "";
    /**
     * The text of the failure as it first arose (before callers put context around it); by
     * default the message.
     */
    private String originalMessage;

    public ServerArchipelException() {
        super();
    }

    public ServerArchipelException(String message) {
        super(message);
    }

    /**
     * @param errorCode code of the error (message key, ORA number, ...)
     * @param message   text of the error
     */
    public ServerArchipelException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode == null ? "" : errorCode;
    }

    public ServerArchipelException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ServerArchipelException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode == null ? "" : errorCode;
    }

    public String getOriginalMessage() {
        return originalMessage != null ? originalMessage : getMessage();
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }
}
