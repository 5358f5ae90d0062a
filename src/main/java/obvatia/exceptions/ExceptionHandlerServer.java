package obvatia.exceptions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.h2.api.ErrorCode;

/**
 * Central exception handler and error log of the application server.
 * <ul>
 * <li>{@code handle(...)} writes the exception to the error log and rethrows it to the caller as a
 * {@link ServerArchipelException} (the variants with a boolean only when asked to); SQL errors are classified by their Oracle error code
 * (ORA-01403 gives {@link NoDataFoundException}, ORA-00001 {@link UniqueConstrainedException},
 * ORA-00054 {@link ResourceBusyException}, lost connections {@link NoDatabaseConnectionException}).</li>
 * <li>{@code handleWithLogOnly(...)} and {@code addToLog...} only write to the error log.</li>
 * <li>The executed-transactions log (transaction debugging) is a separate plain file.</li>
 * </ul>
 * The error log is the log4j logger {@value #ERROR_LOG_NAME}; its appenders come from the log4j
 * configuration (InitLogger) or from {@link #setLogFileName(String, String)}.
 */
public class ExceptionHandlerServer extends ExceptionHandlerBase {

    /** ORA-00001: unique constraint violated. */
    public static final int DUP_VAL_ON_INDEX = 1;
    /**
     * Key violation reported with the standard SQLState-class code 23505 (unique violation), as
     * drivers other than Oracle's report it (H2, which stands in for the database, gives it as
     * error code).
     */
    public static final int PRIMARY_KEY_VIOLATED = 23505;
    /** ORA-01403: no data found. */
    public static final int NO_DATA_FOUND = 1403;
    /** ORA-02291: integrity constraint violated - parent key not found. */
    public static final int INTEGRITY_CONSTRAINT_PARENT = 2291;
    /** ORA-02292: integrity constraint violated - child record found. */
    public static final int INTEGRITY_CONSTRAINT_CHILD = 2292;
    /** ORA-00054: resource busy and acquire with NOWAIT specified. */
    public static final int RESOURCE_BUSY = 54;
    /** ORA-30006: resource busy; acquire with WAIT timeout expired. */
    public static final int RESOURCE_BUSY_WAIT_TIMEOUT = 30006;

    /** Oracle and driver codes meaning that the connection to the database is gone. */
    private static final int[] NO_CONNECTION_CODES = {
            1012,  // not logged on
            1033,  // initialization or shutdown in progress
            1034,  // ORACLE not available
            1089,  // immediate shutdown in progress
            3113,  // end-of-file on communication channel
            3114,  // not connected to ORACLE
            12514, // listener does not know of service
            12541, // no listener
            17002, // IO error (driver)
            17008, // closed connection (driver)
            17410  // no more data to read from socket (driver)
    };

    /** Log levels of addToLog(String, int). */
    public static final int LOG_INFO = 1;
    /**
     * Any value other than 2 to 5, including 0, is logged as INFO by toLevel.
     */
    public static final int LOG_WARNING = 2;
    public static final int LOG_ERROR = 3;
    public static final int LOG_FATAL = 4;
    public static final int LOG_DEBUG = 5;

    public static final String ERROR_LOG_NAME = "ServerErrorLog";

    /**
     * Created once when the class loads; its appenders may change later, the logger object never
     * does.
     */
    private static final Logger errorLog = Logger.getLogger(ERROR_LOG_NAME);
    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%t] %m%n";

    /** The appender that setLogFileName added, replaced when it is called again. */
    private static Appender fileAppender;
    /** The window over which dialogs are shown (splash screen, then the server frame). */
    private static Component mainFrameServer;

    /**
     * Writes log messages to the database log (ABSLOG). Registered by the Spring bean
     * {@link AbsLogMessageWriter} once the server's context is up; until then (and in the GUI)
     * database messages go to the error log only.
     */
    public interface DatabaseMessageWriter {
        /**
         * May throw anything: writeMessageToDatabase catches it and logs it, so a database failure
         * never reaches the caller.
         */
        void writeMessage(int priority, String message, Throwable thr) throws Exception;
    }

    /**
     * Volatile because the writer is registered by one thread and read by every logging thread.
     */
    private static volatile DatabaseMessageWriter databaseMessageWriter;

    /**
     * Guards the writer and its file together, so a write never sees a half-replaced pair.
     */
    private static final Object EXECUTED_LOG_LOCK = new Object();
    private static Writer executedTransactionsLog;
    private static File executedTransactionsLogFile;

    /**
     * Protected: the class is used only through its static methods.
     */
    protected ExceptionHandlerServer() {
    }

    // ------------------------------------------------------------------ error log

    /**
     * The error log. When log4j has no appender for it (no configuration loaded and no log file
     * set) the messages go to the console.
     */
    public static Logger getErrorLog() {
        // Runs on every call, so the console fallback is dropped as soon as a real appender
        // appears.
        ensureAppender();
        return errorLog;
    }

    /** Console appender used only while log4j has no appender at all (before InitLogger). */
    private static Appender fallbackAppender;

    private static synchronized void ensureAppender() {
        // Root appenders count too, since by additivity they already receive the error log's
        // messages.
        boolean rootHasAppender = Logger.getRootLogger().getAllAppenders().hasMoreElements();
        // While the fallback is in place it is only ever removed here, never added a second time.
        if (fallbackAppender != null) {
            if (rootHasAppender || fileAppender != null) {
                errorLog.removeAppender(fallbackAppender);
                fallbackAppender = null;
            }
            return;
        }
        // An appender set directly on ServerErrorLog also makes the console fallback unnecessary.
        if (!rootHasAppender && !errorLog.getAllAppenders().hasMoreElements()) {
            fallbackAppender = new ConsoleAppender(new PatternLayout(LOG_PATTERN));
            errorLog.addAppender(fallbackAppender);
        }
    }

    /** Name of a log file: prefix + base name + ".log". */
    public static String getFileName(String prefix, String baseName) {
        // A null prefix counts as empty: getFileName(null, "server") gives "server.log".
        return (prefix == null ? "" : prefix) + baseName + ".log";
    }

    /**
     * Writes the error log (also) to the file {@code folder + name + ".log"}, appending.
     */
    public static synchronized void setLogFileName(String folder, String name) throws IOException {
        // The folder is joined without a separator, so it must end with one: "logs/" and "server"
        // give "logs/server.log".
        String path = (folder == null ? "" : folder) + getFileName("", name);
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The new appender is opened before the old one is removed, so if opening throws, logging
        // goes on to the previous file.
        FileAppender appender = new FileAppender(new PatternLayout(LOG_PATTERN), path, true);
        appender.setName(ERROR_LOG_NAME + "File");
        if (fileAppender != null) {
            errorLog.removeAppender(fileAppender);
            // The replaced file is closed, so each call keeps only one error-log file open.
            fileAppender.close();
        }
        fileAppender = appender;
        errorLog.addAppender(appender);
    }

    /** Path of the file that setLogFileName opened, or null. */
    public static synchronized String getLogFileName() {
        // The instanceof test also covers a null appender, giving null before any file was set.
        return fileAppender instanceof FileAppender ? ((FileAppender) fileAppender).getFile() : null;
    }

    /** log4j level of a log level of addToLog(String, int). */
    static Level toLevel(int logLevel) {
        // LOG_INFO and unknown values fall to the default and log as INFO.
        switch (logLevel) {
            case LOG_WARNING:
                return Level.WARN;
            case LOG_ERROR:
                return Level.ERROR;
            case LOG_FATAL:
                return Level.FATAL;
            case LOG_DEBUG:
                return Level.DEBUG;
            default:
                return Level.INFO;
        }
    }

    /** Writes a message to the error log and to the console. */
    public static void addToLog(String message) {
        addToLog(message, LOG_INFO);
    }

    /** Writes a message with a level (1 info, 2 warning, 3 error, 4 fatal, 5 debug) to the error log and the console. */
    public static void addToLog(String message, int logLevel) {
        addToLogOnly(message, logLevel);
        // Printed only when no console appender already prints it, so a line never shows up twice.
        if (!isConsoleLogged()) {
            System.out.println(message);
        }
    }

    /**
     * Writes a message with a level to the error log, and optionally to the console and to the
     * database log (ABSLOG, as {@link #writeMessageToDatabase}).
     *
     * @param toConsole  also print it on the console
     * @param logLevel   1 info, 2 warning, 3 error, 4 fatal, 5 debug
     * @param toDatabase also write it to the database log
     */
    public static void addToLog(String message, boolean toConsole, int logLevel, boolean toDatabase) {
        // writeMessageToDatabase writes the error log itself, hence the else; the message is not
        // logged twice.
        if (toDatabase) {
            writeMessageToDatabase(logLevel, null, message, null, null);
        } else {
            addToLogOnly(message, logLevel);
        }
        if (toConsole && !isConsoleLogged()) {
            System.out.println(message);
        }
    }

    /** Writes a message to the error log only. */
    public static void addToLogOnly(String message) {
        addToLogOnly(message, LOG_INFO);
    }

    /** Writes a message with a level (1 info, 2 warning, 3 error, 4 fatal, 5 debug) to the error log only. */
    public static void addToLogOnly(String message, int logLevel) {
        getErrorLog().log(toLevel(logLevel), message);
    }

    /** True when the error log already reaches the console (own or, by additivity, root appender). */
    private static boolean isConsoleLogged() {
        // Root appenders receive the message only while additivity is on, so they count only then.
        if (hasConsoleAppender(errorLog.getAllAppenders())) {
            return true;
        }
        return errorLog.getAdditivity() && hasConsoleAppender(Logger.getRootLogger().getAllAppenders());
    }

    private static boolean hasConsoleAppender(java.util.Enumeration<?> e) {
        while (e.hasMoreElements()) {
            if (e.nextElement() instanceof ConsoleAppender) {
                return true;
            }
        }
        return false;
    }

    /** Writes an exception with its stack trace and a message to the error log. */
    public static void writeExceptionToLog(Throwable ex, String message) {
        // A blank message is left out, so the entry is just the exception text.
        String text = (message == null || message.trim().isEmpty()) ? "" : message.trim();
        if (ex == null) {
            // With no exception only the message is logged, even when it is empty.
            getErrorLog().error(text);
            return;
        }
        String exText = describe(ex);
        // Example: "Save failed" with an IOException("disk full") logs "Save failed -
        // java.io.IOException: disk full" plus the stack trace.
        getErrorLog().error(text.isEmpty() ? exText : text + " - " + exText, ex);
    }

    public static void setDatabaseMessageWriter(DatabaseMessageWriter writer) {
        databaseMessageWriter = writer;
    }

    /**
     * Writes a message to the database log (ABSLOG, in its own transaction) and to the error log.
     * A failure to write to the database is logged, not thrown.
     *
     * @param priority 1 info, 2 warning, 3 error (the PRIORITY column)
     * @param userName the user on whose behalf the message is written (put before the message)
     * @param message  the text
     * @param thr      an exception whose stack trace is stored with the message; may be null
     * @param details  text added after the message; may be null
     */
    public static void writeMessageToDatabase(int priority, String userName, String message, Throwable thr,
            String details) {
        // Example: user "ADMIN", message "Import done", details "(12 rows)" give "ADMIN: Import
        // done (12 rows)".
        StringBuilder sb = new StringBuilder();
        if (userName != null && !userName.isEmpty()) {
            sb.append(userName).append(": ");
        }
        sb.append(message == null ? "" : message);
        if (details != null && !details.isEmpty()) {
            sb.append(" ").append(details);
        }
        String text = sb.toString();
        // With an exception the entry carries its stack trace at the level of the priority.
        if (thr != null) {
            getErrorLog().log(toLevel(priority), text, thr);
        } else {
            addToLogOnly(text, priority);
        }
        // Read once into a local, so the null check and the call use the same writer even if
        // another thread replaces it.
        DatabaseMessageWriter writer = databaseMessageWriter;
        if (writer != null) {
            try {
                writer.writeMessage(priority, text, thr);
            } catch (Exception e) {
                getErrorLog().error("Cannot write message to the database log", e);
            }
        }
    }

    /** Logs the time and the memory of the JVM after a prefix (e.g. "USER LOGGED IN--> "). */
    public static void displayTimeAndMemory(boolean runGarbageCollector, String prefix) {
        Runtime rt = Runtime.getRuntime();
        if (runGarbageCollector) {
            rt.gc();
        }
        // Integer division truncates: 1,572,864 bytes shows as 1 MB.
        long mb = 1024L * 1024L;
        String msg = (prefix == null ? "" : prefix)
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + " Memory used: " + ((rt.totalMemory() - rt.freeMemory()) / mb) + " MB"
                + ", free: " + (rt.freeMemory() / mb) + " MB"
                + ", total: " + (rt.totalMemory() / mb) + " MB"
                + ", max: " + (rt.maxMemory() / mb) + " MB";
        addToLogOnly(msg, LOG_INFO);
    }

    // ------------------------------------------------------------------ classification

    /**
     * The Oracle error code of an SQL error. Oracle's driver gives it as the error code; H2,
     * which stands in for the database, reports its own codes, which are mapped here to the
     * Oracle code of the same failure.
     */
    public static int getOracleErrorCode(SQLException sqle) {
        // Oracle codes pass through unchanged in the default branch; only H2's own codes are
        // mapped.
        int code = sqle.getErrorCode();
        switch (code) {
            case ErrorCode.DUPLICATE_KEY_1:
                return DUP_VAL_ON_INDEX;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
                return INTEGRITY_CONSTRAINT_PARENT;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
                return INTEGRITY_CONSTRAINT_CHILD;
            case ErrorCode.CHECK_CONSTRAINT_VIOLATED_1:
                // H2's check-constraint code maps to 2290, which has no constant, so
                // toServerArchipelException makes a plain ServerArchipelException with code
                // "2290".
                return 2290;
            case ErrorCode.LOCK_TIMEOUT_1:
                return RESOURCE_BUSY;
            case ErrorCode.CONNECTION_BROKEN_1:
            case ErrorCode.DATABASE_IS_CLOSED:
            case ErrorCode.DATABASE_CALLED_AT_SHUTDOWN:
            case ErrorCode.OBJECT_CLOSED:
                // All closed-connection cases map to 17008, which is in NO_CONNECTION_CODES, so
                // they become NoDatabaseConnectionException.
                return 17008;
            default:
                return code;
        }
    }

    private static boolean isNoConnectionCode(int oraCode) {
        for (int c : NO_CONNECTION_CODES) {
            if (c == oraCode) {
                return true;
            }
        }
        return false;
    }

    /** The exception that was really thrown, out of reflection and proxy wrappers. */
    static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        while (true) {
            Throwable next = null;
            // Nested wrappers are peeled one after the other: an InvocationTargetException around
            // an UndeclaredThrowableException around an SQLException yields the SQLException.
            if (cur instanceof InvocationTargetException) {
                next = ((InvocationTargetException) cur).getTargetException();
            } else if (cur instanceof UndeclaredThrowableException) {
                next = ((UndeclaredThrowableException) cur).getUndeclaredThrowable();
            }
            // With no target the wrapper itself is returned; a wrapper that points to itself also
            // ends the loop.
            if (next == null || next == cur) {
                return cur;
            }
            cur = next;
        }
    }

    /**
     * The ServerArchipelException that {@code handle} throws for an exception: a
     * ServerArchipelException itself is kept; an SQL error becomes the exception of its Oracle
     * code; anything else is wrapped.
     *
     * @param message text put before the error's own message (may be empty)
     */
    public static ServerArchipelException toServerArchipelException(Throwable t, String message) {
        Throwable ex = unwrap(t);
        // The prefix keeps a trailing space: "Save order" becomes "Save order " before the
        // driver's text.
        String prefix = (message == null || message.trim().isEmpty()) ? "" : message.trim() + " ";
        if (ex instanceof ServerArchipelException) {
            // An existing ServerArchipelException is returned as it is; the message is not added
            // to it.
            return (ServerArchipelException) ex;
        }
        if (ex instanceof SQLException) {
            SQLException sqle = (SQLException) ex;
            int ora = getOracleErrorCode(sqle);
            // An empty driver message is replaced by the code's text, e.g. "ORA-01403".
            String text = prefix + (sqle.getMessage() == null || sqle.getMessage().isEmpty()
                    ? oraText(ora) : sqle.getMessage());
            ServerArchipelException sae;
            if (ora == NO_DATA_FOUND) {
                sae = new NoDataFoundException(text);
            } else if (ora == DUP_VAL_ON_INDEX || sqle.getErrorCode() == PRIMARY_KEY_VIOLATED) {
                sae = new UniqueConstrainedException(text);
            } else if (ora == RESOURCE_BUSY || ora == RESOURCE_BUSY_WAIT_TIMEOUT) {
                sae = new ResourceBusyException(text);
            } else if (isNoConnectionCode(ora)
                    || (sqle.getSQLState() != null && sqle.getSQLState().startsWith("08"))) {
                sae = new NoDatabaseConnectionException(text);
            } else {
                sae = new ServerArchipelException(text);
            }
            // Stored as the decimal Oracle code, e.g. "1403", not as "ORA-01403".
            sae.setErrorCode(String.valueOf(ora));
            // Keeps the SQL error as cause, so its stack trace and SQLState stay reachable.
            sae.initCause(sqle);
            return sae;
        }
        // A null exception gives a ServerArchipelException with only the trimmed message text.
        String own = ex == null ? "" : (ex.getMessage() != null ? ex.getMessage() : ex.toString());
        return new ServerArchipelException((prefix + own).trim(), ex);
    }

    private static String oraText(int ora) {
        // Zero-padded to five digits: 1 gives "ORA-00001", 1403 "ORA-01403", 30006 stays
        // "ORA-30006".
        return String.format("ORA-%05d", ora);
    }

    private static String describe(Throwable ex) {
        if (ex instanceof SQLException) {
            SQLException sqle = (SQLException) ex;
            return ex.getClass().getName() + " [" + oraText(getOracleErrorCode(sqle)) + ", SQLState "
                    + sqle.getSQLState() + "]: " + sqle.getMessage();
        }
        if (ex instanceof ServerArchipelException) {
            String code = ((ServerArchipelException) ex).getErrorCode();
            // The error code appears in brackets only when it is not empty.
            return ex.getClass().getName() + (code.isEmpty() ? "" : " [" + code + "]") + ": " + ex.getMessage();
        }
        return ex.toString();
    }

    // ------------------------------------------------------------------ handle

    /** Logs the exception and throws it on as a ServerArchipelException. */
    public static void handle(Throwable ex) throws ServerArchipelException {
        handle(ex, "");
    }

    /** Logs the exception with a message and throws it on as a ServerArchipelException. */
    public static void handle(Throwable ex, String message) throws ServerArchipelException {
        // The unwrapped exception is logged so the entry shows the real failure; the raw one is
        // passed on because toServerArchipelException unwraps it itself.
        writeExceptionToLog(unwrap(ex), message);
        // This always throws, so the method never returns normally.
        throw toServerArchipelException(ex, message);
    }

    /** Logs the exception; throws it on as a ServerArchipelException when {@code throwException}. */
    public static void handle(Throwable ex, boolean throwException) throws ServerArchipelException {
        // Logs without title or message, and always writes to the log.
        handle(ex, "", "", throwException, true);
    }

    /**
     * @param ex             the exception
     * @param title          the context (process or dialog name), put before the message
     * @param message        text that says what failed
     * @param throwException throw it on as a ServerArchipelException (SQL errors classified as in
     *                       {@link #toServerArchipelException}); false: the caller goes on
     * @param writeToLog     write it to the error log (false for an expected failure, e.g. a
     *                       unique-key hit that the caller catches as UniqueConstrainedException)
     */
    public static void handle(Throwable ex, String title, String message, boolean throwException,
            boolean writeToLog) throws ServerArchipelException {
        if (writeToLog) {
            // The title goes only into the log; the thrown exception carries just the message.
            writeExceptionToLog(ex == null ? null : unwrap(ex), join(title, message));
        }
        if (throwException) {
            // With a null exception this still throws a ServerArchipelException that holds the
            // message text.
            throw toServerArchipelException(ex, message);
        }
    }

    /** Logs the exception (may be null) with a message and does not throw. */
    public static void handleWithLogOnly(Throwable ex, String message) {
        writeExceptionToLog(ex == null ? null : unwrap(ex), message);
    }

    /**
     * Logs the exception and, when a display is there, shows it in a dialog over the server
     * window.
     */
    public static void handleWithDialog(Throwable ex, String message) {
        writeExceptionToLog(ex == null ? null : unwrap(ex), message);
        showDialog(ex, message);
    }

    private static void showDialog(Throwable ex, String message) {
        // Without a display only the log entry written by the caller remains.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        final String text = (message == null ? "" : message)
                + (ex == null ? "" : "\n" + describe(unwrap(ex)));
        // Read once into a final local for the lambda, so a later setMainFrameServer cannot change
        // it halfway.
        final Component parent = mainFrameServer;
        Runnable show = () -> JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
        try {
            // invokeAndWait throws an Error when called on the event dispatch thread, so the
            // dialog is shown directly there.
            if (SwingUtilities.isEventDispatchThread()) {
                show.run();
            } else {
                // Blocks the calling thread until the dialog is closed.
                SwingUtilities.invokeAndWait(show);
            }
        } catch (Exception e) {
            // Interruption and failures inside the dialog are logged, not thrown.
            getErrorLog().error("Cannot show error dialog", e);
        }
    }

    /** The window over which error dialogs are shown. */
    public static void setMainFrameServer(Component frame) {
        mainFrameServer = frame;
    }

    public static Component getMainFrameServer() {
        return mainFrameServer;
    }

    /**
     * Example: "Import" and "file missing" give "Import: file missing"; when one is blank, the
     * other is used alone.
     */
    private static String join(String title, String message) {
        String t = title == null ? "" : title.trim();
        String m = message == null ? "" : message.trim();
        if (t.isEmpty()) {
            return m;
        }
        return m.isEmpty() ? t : t + ": " + m;
    }

    /** The stack trace of an exception as text. */
    public static String getStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        // ex must not be null: the call dereferences it.
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // ------------------------------------------------------------------ executed transactions log

    /** Opens (appending) the executed-transactions log {@code folder/fileName}. */
    public static void createExecutedTransactionsLog(String folder, String fileName) throws IOException {
        synchronized (EXECUTED_LOG_LOCK) {
            // A log that is already open is closed first, so at most one file is open at a time.
            closeExecutedTransactionsLog();
            // Without a folder, fileName is taken relative to the working directory.
            File file = (folder == null || folder.isEmpty()) ? new File(fileName) : new File(folder, fileName);
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opened for appending, so a reopen keeps the earlier entries; UTF-8 whatever the
            // platform charset.
            executedTransactionsLog = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            executedTransactionsLogFile = file;
        }
    }

    /** Writes a line to the executed-transactions log; does nothing while it is closed. */
    public static void writeInExecutedTransactionsLog(String text) {
        synchronized (EXECUTED_LOG_LOCK) {
            if (executedTransactionsLog == null) {
                return;
            }
            try {
                // A null text is written as "null", so the line still appears.
                executedTransactionsLog.write(text == null ? "null" : text);
                executedTransactionsLog.write(System.lineSeparator());
                // Flushed after every line so that entries are on disk while the file stays open.
                executedTransactionsLog.flush();
            } catch (IOException e) {
                getErrorLog().error("Cannot write to executed transactions log " + executedTransactionsLogFile, e);
            }
        }
    }

    public static void closeExecutedTransactionsLog() {
        synchronized (EXECUTED_LOG_LOCK) {
            if (executedTransactionsLog != null) {
                try {
                    executedTransactionsLog.close();
                } catch (IOException e) {
                    getErrorLog().error("Cannot close executed transactions log", e);
                }
                // Cleared even when close failed, so later writes are skipped and a new log can be
                // opened.
                executedTransactionsLog = null;
            }
        }
    }

    public static File getExecutedTransactionsLogFile() {
        synchronized (EXECUTED_LOG_LOCK) {
            // Once the log is closed this gives null, even though the file field still holds the
            // old path.
            return executedTransactionsLog == null ? null : executedTransactionsLogFile;
        }
    }
}
