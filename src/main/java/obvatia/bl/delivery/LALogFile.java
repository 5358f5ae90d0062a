/*
 * Writes per-device text logs and XML dumps into a folder tree under the application's log folder
 * plus a fixed subfolder. The constructor builds plant and device subfolders, opens a timestamped
 * file and writes a header line; the write methods then append lines, and closeFile releases the
 * writer, so callers close once finished. Every path built from caller-supplied codes is checked
 * by isInsideFolder against the fixed base before it is created; a failed check logs and returns,
 * leaving the writer null so later writes do nothing. saveXMLIntoFiles is a static one-shot that
 * stores an XML string in a folder named by the current time.
 */
package obvatia.bl.delivery;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;
import obvatia.util.FileEncodingWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class LALogFile {
    private static final String NEWLINE="\r\n";
    public static final String TAB="\t";
    private static final String DIR_NAME_LA = "LinenAssistant";
    public static final String FILE_NAME_IMPORT = "Import_";
    public static final String FILE_NAME_EXPORT = "Export_";
    /**
     * Stays null when createFile returns early or opening fails; write and closeFile check for
     * null and then do nothing.
     */
    private OutputStreamWriter fileOutput = null;

    /**
     * hh is the 12-hour field with no AM/PM marker, so 09:05:07 and 21:05:07 on one day both end
     * in _090507.
     */
    public static final String DATE_TIME_FORMATTER_PATTERN = "yyyyMMdd_hhmmss";

    protected ArrayList internetOrderCreated;

    public LALogFile(String plantCode, String mobileDeviceCode, String fileName, String msgStr)
    {
        createFile(plantCode, mobileDeviceCode, fileName, msgStr);
    }

    private void createFile(String plantCode, String mobileDeviceCode, String fileName, String msgStr) {
        //create the folder
        String path =  ABSFolders.getInstance().getLogFolder() + File.separatorChar+ DIR_NAME_LA;
        File dir = new File(path);
        File baseDir = dir;
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            // mkdir makes only this last level and its result is ignored.
            dir.mkdir();
        }

        //create the folder
        path += File.separatorChar +plantCode;
        dir = new File(path);
        // The normalized absolute path must start with the base, so a plantCode such as "../x"
        // resolves outside it and is rejected before any folder is made.
        if (!isInsideFolder(baseDir, dir)) {
            ExceptionHandlerServer.addToLogOnly("Invalid log folder " + path);
            return;
        }
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        //create the folder
        path = dir.getPath();
        path += File.separatorChar + mobileDeviceCode;
        dir = new File(path);
        if (!isInsideFolder(baseDir, dir)) {
            ExceptionHandlerServer.addToLogOnly("Invalid log folder " + path);
            return;
        }
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        //create in that folder the log file named fileName + timestamp
        path = dir.getPath();
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());

        // The name is fileName, then the timestamp, then ".txt", e.g. "Import_" gives
        // Import_yyyyMMdd_hhmmss.txt; the header below reuses currentTime so both show the same
        // time.
        path += File.separatorChar + fileName+DateTimeFormatter.ofPattern(DATE_TIME_FORMATTER_PATTERN).format(currentTime.toInstant().atZone(ZoneId.systemDefault()))+".txt";
        // fileName is checked too, since it can also carry separators or "..".
        if (!isInsideFolder(baseDir, new File(path))) {
            ExceptionHandlerServer.addToLogOnly("Invalid log file " + path);
            return;
        }
        try {
            fileOutput = new FileEncodingWriter(path);
            //write the receive date
            fileOutput.write(msgStr+" at "+DateTimeFormatter.ofPattern(DATE_TIME_FORMATTER_PATTERN).format(currentTime.toInstant().atZone(ZoneId.systemDefault())));
            fileOutput.write(NEWLINE);
            fileOutput.flush();
        } catch (IOException e) {
            // The message always names the Import file for the device, whatever fileName was
            // passed.
            ExceptionHandlerServer.addToLogOnly("I/O exception when write in xml file " + FILE_NAME_IMPORT + mobileDeviceCode + ".txt");
        }
    }

    public void closeFile() {
        if (fileOutput != null) {
            try {
                fileOutput.close();
            } catch (IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "I/O exception when close file ");
            }
        }
    }

    /**
     * Each line ends in CRLF and is flushed at once, so it is pushed to the file even if closeFile
     * is never called; null messages are skipped and errors are only logged.
     */
    public void write(String strMsg) {
        if (fileOutput != null && strMsg != null) {
            try {
                fileOutput.write(strMsg);
                fileOutput.write(NEWLINE);
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "I/O exception when write in file " + strMsg);
            }
        }
    }
    /**
     * Writes the message line, then the stack trace text, or a placeholder when exception is null.
     */
    public void write(Exception exception, String strMsg) {
        if (fileOutput != null && strMsg != null) {
            String strStackTrace;
            if (exception == null)
                strStackTrace = "-no stack trace-";
            else {
                // 1 MiB is only the initial capacity; the stream grows for longer traces.
                int bufferSize = 1024 * 1024;
                ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);
                PrintStream ps = new PrintStream(os, true);
                exception.printStackTrace(ps);
                // toString decodes the bytes with the platform default charset.
                strStackTrace = os.toString();
            }
            try {
                fileOutput.write(strMsg);
                fileOutput.write(NEWLINE);
                fileOutput.write(strStackTrace);
                fileOutput.write(NEWLINE);
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "I/O exception when write in file " + strMsg);
            }
        }
    }

    public void setOrderList( ArrayList listOrder)
    {
        // Keeps the caller's list reference without copying it.
        internetOrderCreated = listOrder;
    }

    public ArrayList getOrderList()
    {
        return internetOrderCreated;
    }

    private static boolean isInsideFolder(File baseDir, File target) {
        try {
            // normalize removes "." and ".." segments, and Path.startsWith compares whole name
            // elements, so a sibling folder like LinenAssistantX is not inside; symbolic links are
            // not resolved.
            Path base = baseDir.toPath().toAbsolutePath().normalize();
            return target.toPath().toAbsolutePath().normalize().startsWith(base);
        } catch (InvalidPathException e) {
            // toPath throws this when the path string contains characters the file system rejects;
            // such paths count as outside.
            return false;
        }
    }


    public static void saveXMLIntoFiles(String plantCode, String mobileDeviceCode, String laXML) {
        // Returns before any folder is made, so empty XML leaves no trace on disk.
        if (laXML == null || laXML.isEmpty()) {
            //empty msg do not save;
            return;
        }

        //create the folder
        String path =  ABSFolders.getInstance().getLogFolder() + File.separatorChar+ DIR_NAME_LA;
        File dir = new File(path);
        File baseDir = dir;
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        //create the folder
        path += File.separatorChar +plantCode;
        dir = new File(path);
        if (!isInsideFolder(baseDir, dir)) {
            ExceptionHandlerServer.addToLogOnly("Invalid log folder " + path);
            return;
        }
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        //create the folder
        path = dir.getPath();
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());

        //create the folder
        path += File.separatorChar + DateTimeFormatter.ofPattern(DATE_TIME_FORMATTER_PATTERN).format(currentTime.toInstant().atZone(ZoneId.systemDefault()));
        dir = new File(path);
        //if the directory does not exist, create it
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        //create in that folder the import xml file
        path = dir.getPath();
        // mobileDeviceCode is checked through the full file path Import_<device>.txt in the
        // timestamp folder.
        if (!isInsideFolder(baseDir, new File(path + File.separatorChar+FILE_NAME_IMPORT+mobileDeviceCode+".txt"))) {
            ExceptionHandlerServer.addToLogOnly("Invalid xml file "+FILE_NAME_IMPORT+mobileDeviceCode+".txt");
            return;
        }
        OutputStreamWriter fileOutputXML = null;
        try {
            fileOutputXML = new FileEncodingWriter(path + File.separatorChar+FILE_NAME_IMPORT+mobileDeviceCode+".txt");
            fileOutputXML.write(laXML);
            fileOutputXML.write(NEWLINE);
            fileOutputXML.flush();
        } catch (IOException e) {
            ExceptionHandlerServer.addToLogOnly("I/O exception when write in xml file "+FILE_NAME_IMPORT+mobileDeviceCode+".txt");
        } finally {
            if (fileOutputXML != null) {
                try {
                    fileOutputXML.close();
                } catch (IOException ioe) {
                    ExceptionHandlerServer.addToLogOnly("I/O exception when write in xml file "+FILE_NAME_IMPORT+mobileDeviceCode+".txt");
                }
            }
        }
    }
}
