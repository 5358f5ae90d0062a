package obvatia.exceptions;

/** Thrown at login when the system user or its password is not valid. */
public class InvalidSysUserException extends ServerArchipelException {

    /**
     * Fixed so serialized instances keep deserializing for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public InvalidSysUserException() {
        super();
    }

    public InvalidSysUserException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public InvalidSysUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
