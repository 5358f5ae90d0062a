package obvatia.util;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The exception handler that code shared with the other programs (report server, callback
 * thread) calls; on the server it hands on to {@link ExceptionHandlerServer}. Unlike
 * ExceptionHandlerServer.handle, its handle methods do not throw: the caller goes on (with a
 * default value) after the failure has been logged.
 */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /** Logs the exception; does not throw. */
    public static void handle(Throwable ex) {
        // Goes through handleWithLogOnly rather than handle, so nothing is thrown back to the
        // caller.
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }

    /** Logs the exception with a message; does not throw. */
    public static void handle(Throwable ex, String message) {
        ExceptionHandlerServer.handleWithLogOnly(ex, message);
    }

    public static void handleWithLogOnly(Throwable ex, String message) {
        ExceptionHandlerServer.handleWithLogOnly(ex, message);
    }

    public static void handleWithDialog(Throwable ex, String message) {
        ExceptionHandlerServer.handleWithDialog(ex, message);
    }

    public static void addToLog(String message) {
        ExceptionHandlerServer.addToLog(message);
    }

    /** Name of a log file: prefix + base name + ".log". */
    public static String getFileName(String prefix, String baseName) {
        // For example, prefix "imp_" and base name "orders" give "imp_orders.log".
        return ExceptionHandlerServer.getFileName(prefix, baseName);
    }
}
