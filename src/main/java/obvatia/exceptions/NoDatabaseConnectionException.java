/*
 * Checked exception that adds no fields to ServerArchipelException, so its type alone tells this
 * failure apart; every constructor passes its arguments unchanged to the base class.
 */
package obvatia.exceptions;

/** Thrown when no database connection can be obtained. */
public class NoDatabaseConnectionException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public NoDatabaseConnectionException() {
        super();
    }

    public NoDatabaseConnectionException(String message) {
        super(message);
    }

    public NoDatabaseConnectionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
