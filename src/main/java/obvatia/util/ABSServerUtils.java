package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Server helpers: file copies and the ABS dates of the web service interfaces. */
public final class ABSServerUtils {

    private ABSServerUtils() {
    }

    /**
     * Copies a file.
     *
     * @param overwrite replace an existing target; otherwise an existing target is an error
     */
    public static void copyFile(File source, File target, boolean overwrite) throws IOException {
        if (overwrite) {
            // COPY_ATTRIBUTES keeps attributes such as the last-modified time.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        } else {
            // Without REPLACE_EXISTING, an existing target makes Files.copy throw
            // FileAlreadyExistsException.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /** Whole hours from one moment to another (negative when {@code to} is earlier). */
    public static long getNoHoursInBetween(java.util.Date from, java.util.Date to) {
        // Counts elapsed milliseconds, cut toward zero: 90 minutes gives 1, -90 minutes gives -1.
        return (to.getTime() - from.getTime()) / (60L * 60L * 1000L);
    }

    /** The date with its time cleared. */
    public static java.sql.Date getDateClear(java.util.Date date) {
        return ABSDateUtils.truncate(date);
    }

    /** The earlier of two dates (the other when one is null). */
    public static java.sql.Date getMinDate(java.util.Date d1, java.util.Date d2) {
        if (d1 == null || d2 == null) {
            java.util.Date d = d1 == null ? d2 : d1;
            // Both null gives null.
            return d == null ? null : new java.sql.Date(d.getTime());
        }
        // Equal dates give d1.
        return new java.sql.Date((ABSDateUtils.compareSQLDates(d1, d2) <= 0 ? d1 : d2).getTime());
    }

    /** A date as xs:date of the web service XML (no time, no zone); null stays null. */
    public static javax.xml.datatype.XMLGregorianCalendar fromDateToXMLGregorianCalendar(java.util.Date date) {
        if (date == null) {
            return null;
        }
        java.time.LocalDate d = ABSDateUtils.truncate(date).toLocalDate();
        // FIELD_UNDEFINED leaves the zone offset out of the written xs:date.
        return datatypeFactory().newXMLGregorianCalendarDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth(),
                javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED);
    }

    /** A timestamp as xs:dateTime of the web service XML, in the server's zone; null stays null. */
    public static javax.xml.datatype.XMLGregorianCalendar fromTimestampToXMLGregorianCalendar(java.sql.Timestamp ts) {
        if (ts == null) {
            return null;
        }
        // The calendar takes the default zone, so the offset written is the server's offset at
        // that instant.
        java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        cal.setTimeInMillis(ts.getTime());
        return datatypeFactory().newXMLGregorianCalendar(cal);
    }

    private static javax.xml.datatype.DatatypeFactory datatypeFactory() {
        try {
            // A new factory is made on every call.
            return javax.xml.datatype.DatatypeFactory.newInstance();
        } catch (javax.xml.datatype.DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The date that stands for "no date given" (the ABS minimum date). */
    public static java.sql.Date getABSNullDate() {
        return ABSDateUtils.getABSMinDate();
    }

    /**
     * Number of week ends (Sundays) from the start date to the end date, both included.
     */
    public static int getNoWeeksEndsInBetween(java.util.Date start, java.util.Date end) {
        // A start after the end gives 0.
        if (start == null || end == null || ABSDateUtils.compareSQLDates(start, end) > 0) {
            return 0;
        }
        java.sql.Date firstSunday = ABSDateUtils.getDateLastDayOfWeek(start);
        if (ABSDateUtils.compareSQLDates(firstSunday, end) > 0) {
            return 0;
        }
        // Each further 7 days after the first Sunday adds one: a first Sunday 15 days before the
        // end gives 15 / 7 + 1 = 3.
        return ABSDateUtils.getDaysBetween(firstSunday, end) / 7 + 1;
    }
}
