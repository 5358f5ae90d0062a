package obvatia;

import obvatia.exceptions.ExceptionHandlerServer;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * Initializes the logger for the Archipel environment.
 */
public class InitLogger {

    /**
     * Stays null until setLogFolder is called; getLogFolder returns whatever was last set, with no
     * validation.
     */
    private static String logFolder = null;
    /**
     * Poll interval in milliseconds for configureAndWatch: 30000 ms means edits to the file take
     * effect within about 30 seconds.
     */
    private static long MODIFICATION_CHECK_DELAY = 30000;   // 30 sec.

    /**
     * Sets the location of the logging configuration file and watches it for changes.
     *
     * @param fileName full file name of logging configuration file.
     */
    public static void initLogger(String fileName) {
        // Only logs whether the file exists and is readable; a missing file does not stop
        // configureAndWatch from being called.
        checkLogPropertiesFile(fileName);

        // enable dynamically update of a logging configuration
        PropertyConfigurator.configureAndWatch(fileName, MODIFICATION_CHECK_DELAY);
    }

    /**
     * Initializes the log folder on the local file system.
     *
     * @param folderName full folder name in the local file system.
     */
    public static void setLogFolder(String folderName) {
        logFolder = folderName;
    }

    public static String getLogFolder() {
        return logFolder;
    }

    /**
     * Checks log configuration file.
     *
     * @param fileName full file name of logging configuration file.
     */
    public static void checkLogPropertiesFile(String fileName) {
        File f = new File(fileName);
        if (f.exists() && f.canRead())
            ExceptionHandlerServer.addToLogOnly("Set log configuration file " + fileName, ExceptionHandlerServer.LOG_WARNING);
        else
            ExceptionHandlerServer.addToLogOnly("Log configuration file (" + fileName + ") not found!", ExceptionHandlerServer.LOG_WARNING);
    }
}
