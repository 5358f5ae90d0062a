package obvatia.exceptions;

/**
 * Base checked exception of the application server. Besides the message it carries the original
 * message of the failure and, for a database error, its Oracle error code.
 */
public class ServerArchipelException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Oracle code of a database error; empty when the thrower gave none. */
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
     * @param message         text of the error
     * @param originalMessage the failure's own text (or an extra text), read back by getOriginalMessage
     */
    public ServerArchipelException(String message, String originalMessage) {
        super(message);
        this.originalMessage = originalMessage;
    }

    public ServerArchipelException(Throwable cause) {
        // Takes over the cause's message, so getMessage and getOriginalMessage show it; a null
        // cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ServerArchipelException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        // Null becomes empty, so getErrorCode never returns null and callers can compare without a
        // check.
        this.errorCode = errorCode == null ? "" : errorCode;
    }

    public String getOriginalMessage() {
        // Falls back to the message when no original text was set.
        return originalMessage != null ? originalMessage : getMessage();
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }
}
