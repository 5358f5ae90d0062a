package obvatia.util;

/** Thrown when a singleton (e.g. a transaction manager) is created a second time. */
public class SingletonException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is kept.
     */
    public SingletonException(String message) {
        super(message);
    }
}
