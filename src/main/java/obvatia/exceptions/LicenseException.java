package obvatia.exceptions;

/** Thrown when the licence does not allow a login or a module. */
public class LicenseException extends ServerArchipelException {

    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public LicenseException() {
        super();
    }

    public LicenseException(String message) {
        super(message);
    }

    /**
     * errorCode comes first; both arguments are strings, so swapping them still compiles.
     */
    public LicenseException(String errorCode, String message) {
        super(errorCode, message);
    }
}
