package obvatia.util;

import java.util.ArrayList;

/**
 * A window (or a stand-in) that shows the progress of a job run on the server: the callback
 * thread copies the state of the job's CallbackObject to it.
 */
public interface IProgressListener {

    void startProcess();

    void endProcess();

    void setNoOfUnitsBar(int value);

    void setNoOfSubunitsBar(int value);

    void setCurrentNoOfUnitsBar(int value);

    void setCurrentNoOfSubunitsBar(int value);

    /**
     * The callback thread polls this and passes a cancel on to the job.
     */
    boolean isProcessCancelled();

    boolean isProcessStarted();

    boolean isProcessEnded();

    /** Shows the messages (a leading '~' marks an error, '^' a warning). */
    void appendMessagesToWindow(ArrayList messages);

    /** The objects that the job produced, given when it ends. */
    void setProcessedObjects(ArrayList objects);
}
