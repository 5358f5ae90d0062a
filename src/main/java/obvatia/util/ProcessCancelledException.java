package obvatia.util;

/**
 * Thrown (unchecked) from the progress listener of a job when the user has cancelled the job from
 * the client's progress dialog; the job's loop stops there. Jobs catch it to write their
 * "cancelled" message; the transaction aspect rethrows it without logging it as an error.
 */
public class ProcessCancelledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can leave a listener call deep inside a job without throws clauses along
     * the way.
     */
    public ProcessCancelledException() {
        super("Process cancelled");
    }

    public ProcessCancelledException(String message) {
        super(message);
    }
}
