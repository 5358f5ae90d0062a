package obvatia.exceptions;

/** Thrown at login when the system user is not active. */
public class InactiveSysUserException extends ServerArchipelException {

    /**
     * Fixed so serialized instances keep deserializing for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public InactiveSysUserException() {
        super();
    }

    public InactiveSysUserException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public InactiveSysUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
