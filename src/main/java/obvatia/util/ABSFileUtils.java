package obvatia.util;

import java.io.File;

/** File helpers. */
public final class ABSFileUtils {

    private ABSFileUtils() {
    }

    /** Creates the folder (and its parents) when it does not exist; true when it exists after. */
    public static boolean checkFolderExists(String folder) {
        if (folder == null || folder.isEmpty()) {
            return false;
        }
        File f = new File(folder);
        return f.isDirectory() || f.mkdirs();
    }

    /** Packs the files (those that exist) into a zip file; the files stay. */
    public static void zipFiles(java.util.List<String> files, String zipFileName) throws java.io.IOException {
        ABSSystemUtils.packToZip(files, zipFileName, false);
    }

    /**
     * The name of a temporary report file of a workstation: name + "_" + workstation + ".txt"
     * (one file a workstation, overwritten by its next print).
     */
    public static String getReportFileNameTemp(String fileName, String workstationCode) {
        String ws = workstationCode == null ? "" : workstationCode.trim();
        return fileName + (ws.isEmpty() ? "" : "_" + ws) + ".txt";
    }
}
