package obvatia.util;

import java.io.File;
import java.io.FileNotFoundException;

/** File helpers. */
public final class ABSFileUtils {

    private ABSFileUtils() {
    }

    /**
     * Checks that an import or export folder exists.
     *
     * @throws FileNotFoundException when the name is empty or no such folder exists
     */
    public static void checkFolderExists(String folder) throws FileNotFoundException {
        // Null and blank names fail without touching the file system; an existing plain file of
        // that name fails as well.
        if (folder == null || folder.trim().isEmpty() || !new File(folder).isDirectory()) {
            throw new FileNotFoundException("Folder " + folder + " does not exist");
        }
    }

    /** Packs the files (those that exist) into a zip file; the files stay. */
    public static void zipFiles(java.util.List<String> files, String zipFileName) throws java.io.IOException {
        ABSSystemUtils.packToZip(files, zipFileName, false);
    }

    /**
     * The name of a temporary report file of a workstation: name + "_" + workstation + ".~~~"
     * (one file a workstation, overwritten by its next print); the caller renames it to .TXT when
     * it is written.
     */
    public static String getReportFileNameTemp(String fileName, String workstationCode) {
        // ("REPORT", "WS1") gives "REPORT_WS1.~~~". A null or blank workstation gives
        // "REPORT.~~~", one file shared by all such callers.
        String ws = workstationCode == null ? "" : workstationCode.trim();
        return fileName + (ws.isEmpty() ? "" : "_" + ws) + ".~~~";
    }
}
