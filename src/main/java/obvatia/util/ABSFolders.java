package obvatia.util;

import java.io.File;

/**
 * The working folders of the server under its install folder:
 * <pre>
 *   config/          absserver.properties and the other settings files
 *   log/             error logs, process logs, executed-transactions logs
 *   bin/             programs that the printing engine calls
 *   printjobs/PLANT/ ASCII print jobs, one folder a plant
 *   userprintjobs/   print jobs of users
 *   userreports/     reports of users
 *   sqlscripts/completed/  database scripts that have run
 * </pre>
 * The install folder is the system property {@value #HOME_PROPERTY}, else the working directory.
 * Every folder name ends with the file separator.
 */
public class ABSFolders {

    public static final String HOME_PROPERTY = "obvatia.home";

    private static ABSFolders instance;

    private String installFolder;

    public ABSFolders() {
        initFolderSettings();
    }

    /** The folders of this server (created on first use from the default install folder). */
    public static synchronized ABSFolders getInstance() {
        // Synchronized, so concurrent first calls create one instance only. The public constructor
        // can still make separate instances with other folders.
        if (instance == null) {
            instance = new ABSFolders();
        }
        return instance;
    }

    /** Sets the install folder from the system property or the working directory. */
    public void initFolderSettings() {
        String home = System.getProperty(HOME_PROPERTY);
        // A blank property counts as unset, as does a missing one.
        if (home == null || home.trim().isEmpty()) {
            home = System.getProperty("user.dir");
        }
        initFolderSettings(home);
    }

    /** Sets the install folder. */
    public void initFolderSettings(String installFolder) {
        // Made absolute once, so later folder names do not depend on the working directory at the
        // time of use. The trailing separator lets names be appended directly: "/opt/abs" becomes
        // "/opt/abs/", then "/opt/abs/config/".
        this.installFolder = withSeparator(new File(installFolder).getAbsolutePath());
    }

    private static String withSeparator(String folder) {
        // A root such as "/" already ends with the separator and is not doubled.
        return folder.endsWith(File.separator) ? folder : folder + File.separator;
    }

    public String getInstallFolder() {
        return installFolder;
    }

    public String getConfigFolder() {
        return installFolder + "config" + File.separator;
    }

    public String getLogFolder() {
        return installFolder + "log" + File.separator;
    }

    public String getBinFolder() {
        return installFolder + "bin" + File.separator;
    }

    /** Print jobs folder of a plant. */
    public String getPrintJobsFolder(String plantCode) {
        // A null plant gives the printjobs folder itself; " P1 " gives printjobs/P1/.
        return installFolder + "printjobs" + File.separator + (plantCode == null ? "" : plantCode.trim() + File.separator);
    }

    public String getUserPrintJobsFolder() {
        return installFolder + "userprintjobs" + File.separator;
    }

    public String getUserReportsFolder() {
        return installFolder + "userreports" + File.separator;
    }

    public String getSQLScriptsCompletedFolder() {
        return installFolder + "sqlscripts" + File.separator + "completed" + File.separator;
    }
}
