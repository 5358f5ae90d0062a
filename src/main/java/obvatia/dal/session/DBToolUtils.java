/*
 * Parses upgrade SQL script file names into a sortable number, a script number and a version
 * string, moves finished scripts into the completed-scripts folder, reports script failures to the
 * user, and finds package scripts by name. The parsers split on '_' and then on '.', so they
 * expect names shaped like Script_5.2.1.7.sql. Each parser turns any parse failure into a
 * ServerArchipelException. getPackageFileName uses getServerVersionHash for its second lookup.
 */
package obvatia.dal.session;

import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.LogViewer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/*
 * Some utilities for DBTool
 */
public final class DBToolUtils {

    /**
     * Sentinel error code for a script that has no result yet; handleScriptError treats it like 0
     * and reports nothing.
     */
    public static final int SCRIPT_IN_PROGRESS = -999999;
    public static final int TYPE_SCRIPT_OTHER = 1;
    public static final int TYPE_SCRIPT_PLSQL_EXPORT = 2;
    public static final int TYPE_SCRIPT_SYSTEM_SETTING = 3;
    public static final int TYPE_SCRIPT_UPDATE_SCRIPT = 4;
    public static final int TYPE_SCRIPT_CUSTOMER_SPECIAL = 5;
    public static final int TYPE_SCRIPT_CUSTOMER_OBJECTS = 6;
    
    private static final Logger log = Logger.getLogger(DBToolUtils.class);

    static final String EXTENSION_SQL = ".sql";
    
    private DBToolUtils() {}
    
    /**
     * Converting script name to long number.
     * @param scriptName
     * @throws ServerArchipelException
     */
    public static long convertScriptNameToNumber(String scriptName) throws ServerArchipelException {
        String scriptNumber = null;
        long res = 0;
        boolean isUpdateScript = false;
        try {
            // Example: Script_5.2.1.99.sql gives the pieces 5.2.1.99.sql and then 5, 2, 1, 99,
            // sql. The 99 becomes 999, giving 521999. Any other fourth piece goes through
            // ABSStringUtils.LeftPad with width 3 and '0'.
            String[] parts = scriptName.split("_");
            String part2 = parts[1];
            // isUpdateScript is set only after parts[1] is read, so a name without '_' throws with
            // an empty message.
            isUpdateScript = "Script".equals(parts[0]);
            String[] subparts = part2.split("\\.");
            // Fewer than three dot pieces returns -1 instead of throwing.
            if (subparts.length<3) {
                return -1;
            }
            int no = Integer.parseInt(subparts[3]);
            scriptNumber = subparts[0] + subparts[1] + subparts[2] + (no == 99 ? "999" : ABSStringUtils.LeftPad(subparts[3], 3, '0'));
            res = Long.parseLong(scriptNumber);
            return res;
        } catch (Exception ex) {
            String str = "";
            // Only names that start with Script are logged and get a message; any other failing
            // name throws with an empty message.
            if (isUpdateScript) {
                str = "Can not convert script " + scriptName + " to number.";
                ExceptionHandlerServer.addToLog(str, ExceptionHandlerServer.LOG_ERROR);
            }
            throw new ServerArchipelException(str);
        }
    }

    /**
     * Getting script number from script file name.
     * @param scriptName
     * @throws ServerArchipelException
     */
    public static int getScriptNumberFromScriptFileName(String scriptName) throws ServerArchipelException {
        int res = 0;
        try {
            String[] subparts = null;
            String[] parts = scriptName.split("_");
            // Script_ names keep their numbers in the second '_' piece and SpecialScript_ names in
            // the third. Any other prefix leaves subparts null, and the method throws.
            if("Script".equals(parts[0])) {
                subparts = parts[1].split("\\.");
            }
            if("SpecialScript".equals(parts[0])) {
                subparts = parts[2].split("\\.");
            }
            if (subparts == null) {
                throw new ServerArchipelException("");
            }
            // The script number is the second-to-last dot piece, just before the extension:
            // Script_5.2.1.7.sql gives 7. A value of 99 is read as 999, matching
            // convertScriptNameToNumber.
            res = Integer.parseInt(subparts[subparts.length - 2]) == 99 ? 999 : Integer.parseInt(subparts[subparts.length - 2]);
            return res;
        } catch (Exception ex) {
           String errorStr = "Can not get script number for " + scriptName;
           ExceptionHandlerServer.addToLog(errorStr, ExceptionHandlerServer.LOG_ERROR);
           throw new ServerArchipelException(errorStr);
        }
    }
    
    /**
     * Getting script version from script file name.
     * @param scriptName
     * @throws ServerArchipelException
     */
    public static String getScriptVersionFromScriptFileName(String scriptName) throws ServerArchipelException {
        try {
            // The end is the last '.' at or before length-5, which skips the dot of a
            // four-character extension and drops the script number. For Script_5.2.1.7.sql (length
            // 18) the range is 7 to 12, giving 5.2.1.
            String res = scriptName.substring(scriptName.lastIndexOf('_') + 1, 
                    scriptName.lastIndexOf('.', scriptName.length() - 5)
            );
           return res;
        } catch (Exception ex) {
           String errorStr = "Can not get version for " + scriptName;
           ExceptionHandlerServer.addToLog(errorStr, ExceptionHandlerServer.LOG_ERROR);
           throw new ServerArchipelException(errorStr);
        }
    }

    /**
     * Moving old (updated) SQL scripts to "Completed Scripts" folder
     * @param oldScripts
     * @throws ServerArchipelException
     */
    public static void moveOldScripts(List<File> oldScripts) throws ServerArchipelException {
        if (oldScripts == null || oldScripts.isEmpty()) {
            return;
        }
        
        for (Iterator<File> itt = oldScripts.iterator(); itt.hasNext();) {
            File oldScript = itt.next();
            File renameToScript = new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder() + oldScript.getName());
            // A file with the same name in the target folder is deleted first, because
            // File.renameTo may fail when the destination exists. The path check stops a script
            // already in that folder from deleting itself.
            if (renameToScript.exists() && !renameToScript.getAbsolutePath().equals(oldScript.getAbsolutePath())) {
                try {
                    Files.delete(renameToScript.toPath());
                } catch (IOException e) {
                   throw new ServerArchipelException("Error deleting file " + renameToScript + " in 'Completed Scripts' folder.");
                }
            }
            // A failed move stops the loop with an exception, and scripts moved earlier in the
            // list stay moved.
            boolean isFileRenamed = oldScript.renameTo(renameToScript);
            if (!isFileRenamed) {
                throw new ServerArchipelException("Error moving file " + oldScript + " to 'Completed Scripts' folder.");
            }
        }
    }

    /**
     * Passes the exception to the server exception handler.
     * @param exc
     */
    public static void handle(Exception exc) {
        // An exception from the handler itself is only printed to standard error and is not
        // rethrown.
        try {
            ExceptionHandlerServer.handle(exc, " ");
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
    
    /**
     * Handling exception that occurs during execution of script
     * @param ex
     * @param thisErrorCode
     */
    public static void handleScriptError(Exception ex, int thisErrorCode, String thisScriptName, String thisLogName) {
        // Code 0 means success and SCRIPT_IN_PROGRESS means no result yet, so neither one is
        // reported.
        if (thisErrorCode == 0 || thisErrorCode == SCRIPT_IN_PROGRESS) return;
        // An empty log name skips the log viewer; otherwise spaces become underscores before it
        // opens. The name must not be null, because replace is called on it.
        if (!"".equals(thisLogName)) new LogViewer(FrameServer.getInstance(), thisLogName.replace(' ', '_'), null);

        // A ServerArchipelException is shown with its own message. Anything else gets a generic
        // box naming the script and a log entry, without the exception's details.
        if (ex instanceof ServerArchipelException) {
            ExceptionHandlerServer.handleWithDialog(ex, ((ServerArchipelException) ex).getMessage());
        } else {
            JOptionPane.showMessageDialog(FrameServer.getInstance(), "Unexpected exception.\nFail to run " + thisScriptName + ".", "Error", JOptionPane.ERROR_MESSAGE);
            log.error("Unexpected exception.\nFail to run " + thisScriptName + ".");
        }
        if (FrameServer.getInstance() != null) {
            FrameServer.getInstance().setVisible(true);
        }
    }

    /**
     * Get version hash from {@link Version#getHashToRevision()} map, if it exists, otherwise takes it from serverVersion object.
     * @param serverVersion
     * @return version hash as String
     */
    public static String getServerVersionHash(VersionDto serverVersion) {
        // A mapped revision is turned into a String by concatenation; a hash with no entry is
        // returned unchanged.
        if (Version.getHashToRevision().get(serverVersion.getHash()) != null) {
            return "" + Version.getHashToRevision().get(serverVersion.getHash());
        } else {
            return serverVersion.getHash();
        }
    }
    
    /**
     * Getting file name for particular package name
     * @param packageName
     * @param fileLocation
     * @param serverVersion
     */
    public static File getPackageFileName(String packageName, File fileLocation, VersionDto serverVersion) {
        // The plain name, PKG.sql, is tried before the hashed name, PKG.<hash>.sql. Null means
        // neither file exists in fileLocation.
        File scriptToRun = new File(fileLocation, packageName + EXTENSION_SQL);
        if (scriptToRun.exists()) {
            return scriptToRun;
        }
        scriptToRun = new File(fileLocation, packageName + "." + getServerVersionHash(serverVersion) + EXTENSION_SQL);
        if (scriptToRun.exists()) {
            return scriptToRun;
        }
        return null;
    }

}
