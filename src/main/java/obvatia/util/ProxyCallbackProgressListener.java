package obvatia.util;

import java.io.FileWriter;
import java.io.IOException;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The progress listener that a server job writes to: it hands every call on to the job's
 * CallbackObject, which the client polls. Without a CallbackObject (a job started by the server
 * itself) the calls only go to the optional log file.
 * <p>
 * Message marks as the client shows them: a leading '~' is an error, '^' a warning.
 * <p>
 * Cancellation: once the user has cancelled the job, the next {@link #incrementBar()} or
 * {@link #incrementSubUnitsBar()} throws {@link ProcessCancelledException}, so the job's loop
 * stops at its next step; messages can still be written afterwards (e.g. the cancelled message).
 */
public class ProxyCallbackProgressListener {

    /**
     * These marks must match the ones ProgressPanel checks, or errors and warnings lose their
     * colour.
     */
    public static final char ERROR_MARK = '~';
    public static final char WARNING_MARK = '^';

    /** The callback object of the job; may be null. */
    protected CallbackObject pl;
    /** Optional file that gets every message too. */
    private FileWriter fileWriter;

    /** The callback object is registered in the server's CallbackManager, where the client polls and cancels it. */
    public ProxyCallbackProgressListener(CallbackObject pl) {
        this.pl = pl;
        if (pl != null) {
            // Registering happens only here, once per listener. A null callback object registers
            // nothing.
            CallbackManager.getInstance().addCallbackObject(pl);
        }
    }

    public CallbackObject getCallbackObject() {
        return pl;
    }

    public void startProcess() {
        if (pl != null) {
            pl.startProcess();
        }
    }

    /** Marks the job ended, so that the client closes its progress dialog. */
    public void endProcess(Session session) {
        if (pl != null) {
            pl.endProcess();
        }
        if (fileWriter != null) {
            try {
                // The file is only flushed here, never closed.
                fileWriter.flush();
            } catch (IOException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Cannot flush process log file");
            }
        }
    }

    public boolean isProcessStarted() {
        // Without a callback object the job never counts as started or cancelled. Such a job
        // therefore never gets a ProcessCancelledException.
        return pl != null && pl.isProcessStarted();
    }

    /** True when the user cancelled the job from the client. */
    public boolean isProcessCancelled() {
        return pl != null && pl.isProcessCancelled();
    }

    public void setMessage(String msg) {
        if (pl != null) {
            pl.setMessage(msg);
        }
        if (fileWriter != null) {
            try {
                String line = msg;
                // The file has no colours, so the mark is dropped there. The callback object still
                // gets the full text with its mark.
                if (line != null && !line.isEmpty() && (line.charAt(0) == ERROR_MARK || line.charAt(0) == WARNING_MARK)) {
                    line = line.substring(1);
                }
                // A null message gives an empty line. Lines end with the platform's line
                // separator.
                fileWriter.write((line == null ? "" : line) + System.lineSeparator());
            } catch (IOException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Cannot write to process log file");
            }
        }
    }

    public void setErrorMessage(String msg) {
        // A null text still sends the mark alone, e.g. "~".
        setMessage(ERROR_MARK + (msg == null ? "" : msg));
    }

    public void setWarningMessage(String msg) {
        setMessage(WARNING_MARK + (msg == null ? "" : msg));
    }

    /** The message shown when the job stops because the user cancelled it. */
    public void setCancelledMessage(String msg) {
        // Shown like a warning: it uses the same mark as setWarningMessage.
        setMessage(WARNING_MARK + (msg == null ? "" : msg));
    }

    public void setNoOfUnitsBar(int value) {
        if (pl != null) {
            pl.setNoOfUnitsBar(value);
        }
    }

    public void setNoOfSubunitsBar(int value) {
        if (pl != null) {
            pl.setNoOfSubunitsBar(value);
        }
    }

    /**
     * One unit done.
     *
     * @throws ProcessCancelledException when the user has cancelled the job
     */
    public void incrementBar() {
        if (pl != null) {
            pl.incrementBar();
        }
        // The bar is counted before the check, so the step that just finished is still shown when
        // the exception stops the loop.
        checkCancelled();
    }

    /**
     * One sub-unit done.
     *
     * @throws ProcessCancelledException when the user has cancelled the job
     */
    public void incrementSubUnitsBar() {
        if (pl != null) {
            pl.incrementSubUnitsBar();
        }
        checkCancelled();
    }

    private void checkCancelled() {
        if (isProcessCancelled()) {
            throw new ProcessCancelledException("Process cancelled by the user");
        }
    }

    /** An object that the job produced (e.g. a statement number); the client gets them at the end. */
    public void addProcessedObject(Object object) {
        if (pl != null) {
            pl.addProcessedObject(object);
        }
    }

    /** Writes every following message also to this file. */
    public void setFileWriter(FileWriter fileWriter) {
        // Null stops the file output; the writer set before is not closed here.
        this.fileWriter = fileWriter;
    }
}
