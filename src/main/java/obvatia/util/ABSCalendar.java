package obvatia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar of the application: Gregorian, weeks start on Monday and week 1 is the first
 * week with at least 4 days in the new year (ISO 8601), whatever the locale of the server.
 * All week numbers of the application (rent weeks, delivery schemes, invoice periods) rest on it.
 */
public class ABSCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    public static final int FIRST_DAY_OF_WEEK = Calendar.MONDAY;
    public static final int MINIMAL_DAYS_IN_FIRST_WEEK = 4;

    public ABSCalendar() {
        super(TimeZone.getDefault(), Locale.getDefault());
        // Set after super because the default locale may have other week rules, such as Sunday
        // first or one day in week 1.
        setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
        setMinimalDaysInFirstWeek(MINIMAL_DAYS_IN_FIRST_WEEK);
    }

    /** A new calendar set to now. */
    public static Calendar getInstance() {
        // Hides Calendar.getInstance(). Only a call through ABSCalendar gives ISO weeks.
        return new ABSCalendar();
    }

    /** A new calendar set to the given time. */
    public static Calendar getInstance(java.util.Date date) {
        Calendar cal = new ABSCalendar();
        // A null date leaves the calendar at now.
        if (date != null) {
            cal.setTime(date);
        }
        return cal;
    }
}
