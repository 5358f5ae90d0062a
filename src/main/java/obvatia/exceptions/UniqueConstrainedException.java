package obvatia.exceptions;

/** Thrown when a unique or primary key constraint is violated (ORA-00001). */
public class UniqueConstrainedException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public UniqueConstrainedException() {
        super();
    }

    public UniqueConstrainedException(String message) {
        super(message);
    }

    public UniqueConstrainedException(String errorCode, String message) {
        super(message);
        setErrorCode(errorCode);
    }
}
