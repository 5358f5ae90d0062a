package obvatia.exceptions;

/**
 * State shared by the exception handlers of the server and of its GUI: the working mode.
 * In debug mode the transaction managers keep the stack of every open transaction so that
 * transactions that are never released can be reported.
 */
public class ExceptionHandlerBase {

    /** Normal server run. */
    public static final int WORKING_MODE_NORMAL = 0;
    /** The server GUI (MainUI) is up: errors may be shown in dialogs over its frame. */
    public static final int WORKING_MODE_GUI = 1;
    /** Debug run: extra bookkeeping and tracing. */
    public static final int WORKING_MODE_DEBUG = 2;

    /**
     * Volatile so a mode set at startup by one thread is seen by all handler threads without
     * locking; the modes exclude each other, so debug and GUI never hold together.
     */
    private static volatile int workingMode = WORKING_MODE_NORMAL;

    /**
     * Protected: only static members are used, and subclasses must still be able to extend it.
     */
    protected ExceptionHandlerBase() {
    }

    public static void setWorkingMode(int mode) {
        workingMode = mode;
    }

    public static int getWorkingMode() {
        return workingMode;
    }

    public static boolean isDebugWorkingMode() {
        return workingMode == WORKING_MODE_DEBUG;
    }

    public static boolean isGUIWorkingMode() {
        return workingMode == WORKING_MODE_GUI;
    }
}
