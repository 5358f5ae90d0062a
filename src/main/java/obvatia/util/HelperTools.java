package obvatia.util;

import java.io.File;
import java.time.LocalDate;

/** Small helpers of the import/export processes. */
public final class HelperTools {

    private HelperTools() {
    }

    /** Creates the folder and its parents when missing; true when it exists after. */
    public static boolean makeFolder(String folder) {
        if (folder == null || folder.isEmpty()) {
            return false;
        }
        File f = new File(folder);
        // isDirectory is checked first, so an existing folder gives true. mkdirs gives false when
        // a plain file of that name exists or the folder cannot be created.
        return f.isDirectory() || f.mkdirs();
    }

    /** Removes the leading characters {@code c} ("000123", '0' gives "123"). */
    public static String trimLeadingChar(String str, char c) {
        if (str == null) {
            return null;
        }
        int i = 0;
        while (i < str.length() && str.charAt(i) == c) {
            i++;
        }
        // A string made only of c gives "".
        return str.substring(i);
    }

    public static java.sql.Date getDatePlusDays(java.util.Date date, int days) {
        return ABSDateUtils.getDatePlusDays(date, days);
    }

    /** The date of a number yyyyMMdd (e.g. 20991231). */
    public static java.sql.Date doubleToSQLDate(double yyyymmdd) {
        // The cast drops any fraction. For example, 20991231 gives year 2099, month 12, day 31. An
        // impossible month or day makes LocalDate.of throw DateTimeException.
        long v = (long) yyyymmdd;
        return java.sql.Date.valueOf(LocalDate.of((int) (v / 10000), (int) (v / 100 % 100), (int) (v % 100)));
    }
}
