/*
 * Checked exception with no state of its own, so its type alone marks this login failure; each
 * constructor passes its arguments unchanged to ServerArchipelException.
 */
package obvatia.exceptions;

/** Thrown at login when the workstation is unknown. */
public class InvalidWorkstationException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public InvalidWorkstationException() {
        super();
    }

    public InvalidWorkstationException(String message) {
        super(message);
    }

    public InvalidWorkstationException(String errorCode, String message) {
        super(errorCode, message);
    }
}
