package obvatia.exceptions;

/**
 * Error of the inbound web service interfaces (InterfaceBOS...). The message is the error code
 * that the answer carries (e.g. "CUS001", "ABS999"; ErrorMessages turns it into a text); the
 * additional message names the field or gives the detail.
 */
public class ABSWebServiceException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    /** Name of the field in error, when the thrower gave one. */
    private String fieldName = "";
    /** Detail text added after the code's text. */
    private String aditionalErrorMessage = "";

    public ABSWebServiceException(String errorCode) {
        super(errorCode, errorCode);
    }

    public ABSWebServiceException(String errorCode, String aditionalErrorMessage) {
        this(errorCode);
        // Null becomes an empty string so that getAditionalErrorMessage can call isEmpty without a
        // null check.
        this.aditionalErrorMessage = aditionalErrorMessage == null ? "" : aditionalErrorMessage;
    }

    public ABSWebServiceException(String errorCode, String fieldName, String aditionalErrorMessage) {
        this(errorCode, aditionalErrorMessage);
        // Null becomes an empty string for the same reason.
        this.fieldName = fieldName == null ? "" : fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The detail, preceded by the field name when there is one. */
    public String getAditionalErrorMessage() {
        if (fieldName.isEmpty()) {
            return aditionalErrorMessage;
        }
        // With field "qty" and detail "too big" this gives "qty: too big"; with an empty detail it
        // gives just "qty".
        return aditionalErrorMessage.isEmpty() ? fieldName : fieldName + ": " + aditionalErrorMessage;
    }
}
