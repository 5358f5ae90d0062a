package obvatia.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date arithmetic of the application.
 * <ul>
 * <li>ABS day of week: 1 = Monday ... 7 = Sunday (Java's Calendar: 1 = Sunday ... 7 = Saturday).</li>
 * <li>ABS month: 1 = January ... 12 (Java's Calendar: 0 ... 11).</li>
 * <li>Weeks and week numbers: ISO 8601, as {@link ABSCalendar} (Monday first, 4 days in week 1).</li>
 * <li>Dates as long (legacy client encoding): milliseconds since the epoch; {@value #NULL_LONG}
 * stands for no date. {@link #fromLocalDateToLong(LocalDate)} gives yyyyMMdd.</li>
 * <li>The ABS minimum and maximum dates (1900-01-01 and 9999-12-31) mark open ranges.</li>
 * </ul>
 * Dates are returned as java.sql.Date (a java.util.Date) with the time cleared unless said
 * otherwise; arguments may be any java.util.Date.
 */
public final class ABSDateUtils {

    /** Long value that stands for no date. */
    public static final long NULL_LONG = -999;

    private static final LocalDate ABS_MIN_LOCAL_DATE = LocalDate.of(1900, 1, 1);
    private static final LocalDate ABS_MAX_LOCAL_DATE = LocalDate.of(9999, 12, 31);

    private static volatile java.sql.Date absDateMIN;
    private static volatile java.sql.Date absDateMAX;
    private static volatile Time absTimeMIN;
    private static volatile Time absTimeMAX;

    private ABSDateUtils() {
    }

    // ------------------------------------------------------------------ min / max

    /** Sets the ABS minimum and maximum dates and times (00:00:00 and 23:59:59). */
    public static synchronized void initMinMaxDatesAndTimes() {
        // valueOf builds each date at local midnight in the default time zone.
        absDateMIN = java.sql.Date.valueOf(ABS_MIN_LOCAL_DATE);
        absDateMAX = java.sql.Date.valueOf(ABS_MAX_LOCAL_DATE);
        absTimeMIN = Time.valueOf("00:00:00");
        absTimeMAX = Time.valueOf("23:59:59");
    }

    /**
     * Lazy set-up used by the getters that call it.
     */
    private static void ensureMinMax() {
        if (absDateMIN == null) {
            initMinMaxDatesAndTimes();
        }
    }

    /** The ABS minimum time of day, null until {@link #initMinMaxDatesAndTimes()} has run. */
    public static Time getAbsTimeMIN() {
        return absTimeMIN;
    }

    public static Time getAbsTimeMAX() {
        ensureMinMax();
        return absTimeMAX;
    }

    public static java.sql.Date getABSMinDate() {
        ensureMinMax();
        // Returns a copy, so a caller changing the returned date leaves the shared one untouched.
        return new java.sql.Date(absDateMIN.getTime());
    }

    public static java.sql.Date getABSMaxDate() {
        ensureMinMax();
        return new java.sql.Date(absDateMAX.getTime());
    }

    public static LocalDate getABSMaxLocalDate() {
        return ABS_MAX_LOCAL_DATE;
    }

    /** The ABS maximum date at 23:59:59. */
    public static Timestamp getABSMaxTimestamp() {
        return Timestamp.valueOf(ABS_MAX_LOCAL_DATE.atTime(23, 59, 59));
    }

    // ------------------------------------------------------------------ conversions

    private static LocalDate toLocalDate(java.util.Date date) {
        // A java.sql.Date is converted directly because its toInstant throws
        // UnsupportedOperationException. Any other date is read in the default time zone.
        if (date instanceof java.sql.Date) {
            return ((java.sql.Date) date).toLocalDate();
        }
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalDate();
    }

    private static java.sql.Date toSqlDate(LocalDate d) {
        return java.sql.Date.valueOf(d);
    }

    /**
     * Reads the calendar's own fields, so the day is taken in the calendar's time zone. MONTH is
     * 0-based.
     */
    private static java.sql.Date toSqlDate(Calendar cal) {
        return toSqlDate(LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)));
    }

    /** The date with its time cleared. */
    public static java.sql.Date truncate(java.util.Date date) {
        return date == null ? null : toSqlDate(toLocalDate(date));
    }

    /** Today, time cleared (Oracle's trunc(sysdate)). */
    public static java.sql.Date getTruncSysdate() {
        // Today in the default time zone.
        return toSqlDate(LocalDate.now());
    }

    public static long fromDateToLong(java.util.Date date) {
        // Milliseconds round-trip through fromLongToDate, and NULL_LONG comes back as null.
        return date == null ? NULL_LONG : date.getTime();
    }

    public static java.sql.Date fromLongToDate(long value) {
        return value == NULL_LONG ? null : new java.sql.Date(value);
    }

    public static java.sql.Date fromLongToDate(Long value) {
        return value == null ? null : fromLongToDate(value.longValue());
    }

    public static long fromTimestampToLong(Timestamp ts) {
        return ts == null ? NULL_LONG : ts.getTime();
    }

    public static Timestamp fromLongToTimestamp(long value) {
        return value == NULL_LONG ? null : new Timestamp(value);
    }

    public static long fromTimeToLong(Time time) {
        return time == null ? NULL_LONG : time.getTime();
    }

    public static Time fromLongToTime(long value) {
        return value == NULL_LONG ? null : new Time(value);
    }

    /** A date as the number yyyyMMdd ({@value #NULL_LONG} for null). */
    public static long fromLocalDateToLong(LocalDate date) {
        if (date == null) {
            return NULL_LONG;
        }
        // Computed as yyyy*10000 + MM*100 + dd: month 3, day 5 of year Y gives Y*10000 + 305,
        // written Y0305.
        return date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
    }

    /** The date of a number yyyyMMdd (null for 0 or {@value #NULL_LONG}). */
    public static LocalDate fromLongToLocaleDate(long value) {
        // 0 is also read as no date, besides NULL_LONG.
        if (value == 0 || value == NULL_LONG) {
            return null;
        }
        // value / 100 % 100 takes the middle two digits, so Y0305 gives month 3. Invalid fields
        // throw DateTimeException.
        return LocalDate.of((int) (value / 10000), (int) (value / 100 % 100), (int) (value % 100));
    }

    // ------------------------------------------------------------------ comparisons

    /**
     * Compares the days of two dates, ignoring the time: negative, 0 or positive as d1 is before,
     * on or after d2. A missing date (no inactive date, an open period) compares as 0: the callers
     * act only on a date that is set and lies before or after the other.
     */
    public static int compareSQLDates(java.util.Date d1, java.util.Date d2) {
        if (d1 == null || d2 == null) {
            return 0;
        }
        return toLocalDate(d1).compareTo(toLocalDate(d2));
    }

    /**
     * Compares two timestamps: negative, 0 or positive.
     *
     * @param withMillis false: compare to the second only
     */
    public static int compareTimestamps(Timestamp t1, Timestamp t2, boolean withMillis) {
        if (t1 == null || t2 == null) {
            // Null sorts first, and two nulls are equal.
            return t1 == t2 ? 0 : (t1 == null ? -1 : 1);
        }
        if (withMillis) {
            return t1.compareTo(t2);
        }
        // floorDiv rather than / so that times before the epoch land in the right second: -1 ms is
        // second -1, not 0.
        long s1 = Math.floorDiv(t1.getTime(), 1000L);
        long s2 = Math.floorDiv(t2.getTime(), 1000L);
        return Long.compare(s1, s2);
    }

    /** Compares the times of day (to the second): negative, 0 or positive; null first. */
    public static int compareTimes(Time t1, Time t2) {
        if (t1 == null || t2 == null) {
            return t1 == t2 ? 0 : (t1 == null ? -1 : 1);
        }
        // withNano(0) drops any fraction, so only hours, minutes and seconds count.
        return t1.toLocalTime().withNano(0).compareTo(t2.toLocalTime().withNano(0));
    }

    /** The later of two dates, or null when one of them is null. */
    public static java.sql.Date getMaxDateAcceptNull(java.util.Date d1, java.util.Date d2) {
        if (d1 == null || d2 == null) {
            return null;
        }
        return getMaxDate(d1, d2);
    }

    /** The later of two dates (the other when one is null). */
    public static java.sql.Date getMaxDate(java.util.Date d1, java.util.Date d2) {
        if (d1 == null) {
            return d2 == null ? null : new java.sql.Date(d2.getTime());
        }
        if (d2 == null) {
            return new java.sql.Date(d1.getTime());
        }
        // On the same day d1 wins. The copy keeps the chosen date's time; it is not cleared.
        return new java.sql.Date((compareSQLDates(d1, d2) >= 0 ? d1 : d2).getTime());
    }

    // ------------------------------------------------------------------ arithmetic

    public static java.sql.Date getDatePlusDays(java.util.Date date, int days) {
        if (date == null) {
            return null;
        }
        // Counts calendar days, so a daylight-saving change does not shift the result.
        return toSqlDate(toLocalDate(date).plusDays(days));
    }

    /** The date plus months; the day is cut to the end of a shorter month (31 Jan + 1 = 28/29 Feb). */
    public static java.sql.Date getDatePlusMonths(java.util.Date date, int months) {
        if (date == null) {
            return null;
        }
        return toSqlDate(toLocalDate(date).plusMonths(months));
    }

    public static Timestamp getDateTimePlusMillis(Timestamp ts, int millis) {
        // With int millis the shift is at most about 24.8 days either way; the sum is computed in
        // long.
        return ts == null ? null : new Timestamp(ts.getTime() + millis);
    }

    /** Days from d1 to d2 (negative when d2 is before d1), counted on the calendar days. */
    public static int getDaysBetween(java.util.Date d1, java.util.Date d2) {
        // Both dates are required: null throws NullPointerException. Monday to the following
        // Sunday gives 6.
        return (int) ChronoUnit.DAYS.between(toLocalDate(d1), toLocalDate(d2));
    }

    /** Same as {@link #getDaysBetween(java.util.Date, java.util.Date)}. */
    public static int getNoDaysInBetween(java.util.Date d1, java.util.Date d2) {
        return getDaysBetween(d1, d2);
    }

    /** Whole weeks from d1 to d2 (days between divided by 7, rounded toward zero). */
    public static int getNoWeeksInBetween(java.util.Date d1, java.util.Date d2) {
        // 13 days give 1 week, and -13 days give -1.
        return getDaysBetween(d1, d2) / 7;
    }

    // ------------------------------------------------------------------ day of week / month

    /** Java Calendar day of week (SUNDAY=1 ... SATURDAY=7) of an ABS day (Monday=1 ... Sunday=7). */
    public static int fromABSToJavaDayOfWeek(int absDay) {
        // Monday 1 gives 2 (Calendar.MONDAY), Saturday 6 gives 7, and Sunday 7 gives 7 % 7 + 1 =
        // 1.
        return absDay % 7 + 1;
    }

    public static int fromABSToJavaDayOfWeek(Integer absDay) {
        // A null Integer throws NullPointerException.
        return fromABSToJavaDayOfWeek(absDay.intValue());
    }

    /** ABS day of week (Monday=1 ... Sunday=7) of a Java Calendar day (SUNDAY=1 ... SATURDAY=7). */
    public static int fromJavaToABSDayOfWeek(int javaDay) {
        // Sunday 1 gives (1 + 5) % 7 + 1 = 7, Monday 2 gives 1, and Saturday 7 gives 6.
        return (javaDay + 5) % 7 + 1;
    }

    /** Java Calendar month (0-11) of an ABS month (1-12). */
    public static int fromABSToJavaMonth(int absMonth) {
        return absMonth - 1;
    }

    public static int fromABSToJavaMonth(Integer absMonth) {
        return fromABSToJavaMonth(absMonth.intValue());
    }

    /** ABS day of week of a date: Monday=1 ... Sunday=7. */
    public static int getABSDayOfWeek(java.util.Date date) {
        return toLocalDate(date).getDayOfWeek().getValue();
    }

    /** Name of an ABS day of week (1 = Monday) in the default locale; "" when out of range. */
    public static String getDayOfTheWeek(int absDay) {
        if (absDay < 1 || absDay > 7) {
            return "";
        }
        return DayOfWeek.of(absDay).getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    /** Java Calendar day of the last day of the ABS week (Sunday). */
    public static int getLastDayOfWeek() {
        return fromABSToJavaDayOfWeek(7);
    }

    public static int getDayOfMonth(java.util.Date date) {
        return toLocalDate(date).getDayOfMonth();
    }

    /** Month 1-12 of a date. */
    public static int getMonthNumber(java.util.Date date) {
        return toLocalDate(date).getMonthValue();
    }

    public static int getYearNumber(java.util.Date date) {
        return toLocalDate(date).getYear();
    }

    // ------------------------------------------------------------------ weeks

    /** ISO week number (1-53) of a date. */
    public static int getWeekNumber(java.util.Date date) {
        return toLocalDate(date).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** ISO week number (1-53) of a date. */
    public static int getWeekNumber(LocalDate date) {
        return date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** The year that the ISO week of a date belongs to. */
    public static int getYearNumberOfWeek(LocalDate date) {
        return date.get(IsoFields.WEEK_BASED_YEAR);
    }

    /** The year that the ISO week of a date belongs to (29-12-2025 is in week 1 of 2026). */
    public static int getYearNumberOfWeek(java.util.Date date) {
        return toLocalDate(date).get(IsoFields.WEEK_BASED_YEAR);
    }

    /** Number of ISO weeks (52 or 53) of a year. */
    public static int getWeeksInYear(int year) {
        // June 1 always lies in the week-based year equal to the calendar year, whereas 1 January
        // may belong to the year before. Its range maximum is then 52 or 53.
        return (int) LocalDate.of(year, 6, 1).range(IsoFields.WEEK_OF_WEEK_BASED_YEAR).getMaximum();
    }

    /**
     * The date of a day in an ISO week, time cleared.
     *
     * @param javaDayOfWeek Java Calendar day (e.g. {@code ABSCalendar.getInstance().getFirstDayOfWeek()})
     */
    public static java.sql.Date getDateFromYearWeekDayClear(int year, int week, int javaDayOfWeek) {
        // 4 January is always in ISO week 1, so the week-based year is the given year. Setting the
        // week keeps the day of week, and MONDAY then moves back within that week. A week past the
        // year's last throws DateTimeException.
        LocalDate monday = LocalDate.of(year, 1, 4)
                .with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
                .with(DayOfWeek.MONDAY);
        // This is the offset from Monday: Calendar.SUNDAY (1) becomes ABS 7, which adds 6 days.
        return toSqlDate(monday.plusDays(fromJavaToABSDayOfWeek(javaDayOfWeek) - 1));
    }

    /** Same as {@link #getDateFromYearWeekDayClear(int, int, int)}. */
    public static java.sql.Date getDateFromYearWeekDay(int year, int week, int javaDayOfWeek) {
        return getDateFromYearWeekDayClear(year, week, javaDayOfWeek);
    }

    /** The date of a year, Java month (0-11) and day. */
    public static java.sql.Date getDateFromYearMonthDay(int year, int javaMonth, int day) {
        // javaMonth 0-11 becomes 1-12; an invalid day throws DateTimeException.
        return toSqlDate(LocalDate.of(year, javaMonth + 1, day));
    }

    /** The first day (Monday) of the week of a date. */
    public static java.sql.Date getDateFirstDayOfWeek(java.util.Date date) {
        if (date == null) {
            return null;
        }
        LocalDate d = toLocalDate(date);
        // A Monday (1) goes back 0 days and a Sunday (7) goes back 6.
        return toSqlDate(d.minusDays(d.getDayOfWeek().getValue() - 1));
    }

    /** Number of days of a month; month as Java Calendar month (0-11). */
    public static int getMaxDayOfMonth(int year, int javaMonth) {
        // javaMonth 1 (February) of a leap year gives 29.
        return java.time.YearMonth.of(year, javaMonth + 1).lengthOfMonth();
    }

    /** The last day (Sunday) of the week of a date. */
    public static java.sql.Date getDateLastDayOfWeek(java.util.Date date) {
        if (date == null) {
            return null;
        }
        LocalDate d = toLocalDate(date);
        // A Monday goes forward 6 days; a Sunday stays where it is.
        return toSqlDate(d.plusDays(7 - d.getDayOfWeek().getValue()));
    }

    /**
     * The last date strictly before {@code date} that falls on a Java Calendar day of week
     * (e.g. Calendar.SATURDAY).
     */
    public static java.sql.Date getPrevDayBeforeDate(java.util.Date date, int javaDayOfWeek) {
        // Starts a day earlier so that a date already on the wanted day gives the one a week
        // before. For a day 1-7 the loop ends within 7 steps.
        LocalDate d = toLocalDate(date).minusDays(1);
        int wanted = fromJavaToABSDayOfWeek(javaDayOfWeek);
        while (d.getDayOfWeek().getValue() != wanted) {
            d = d.minusDays(1);
        }
        return toSqlDate(d);
    }

    /** The end of the week (Sunday) before the date; a Sunday gives the Sunday a week earlier. */
    public static java.sql.Date getPrevEndOfWeekBeforeDate(java.util.Date date) {
        return getPrevDayBeforeDate(date, getLastDayOfWeek());
    }

    /**
     * The week ends (Sundays) from the week of {@code from} up to the week of {@code to}, one a
     * week, as java.sql.Date.
     */
    public static ArrayList<java.sql.Date> calculateAllEndOfWeekDates(java.util.Date from, java.util.Date to) {
        ArrayList<java.sql.Date> result = new ArrayList<>();
        if (from == null || to == null) {
            return result;
        }
        // Both ends are moved to their Sunday, so both weeks count. From a Wednesday to the Monday
        // 12 days later gives 3 Sundays: 4, 11 and 18 days after from. A from in a later week than
        // to gives an empty list.
        LocalDate end = toLocalDate(getDateLastDayOfWeek(from));
        LocalDate last = toLocalDate(getDateLastDayOfWeek(to));
        while (!end.isAfter(last)) {
            result.add(toSqlDate(end));
            end = end.plusWeeks(1);
        }
        return result;
    }

    // ------------------------------------------------------------------ building and formatting

    /**
     * A date and time.
     *
     * @param month 1-12
     */
    public static java.sql.Date getDate(int year, int month, int day, int hour, int minutes, int seconds,
            int millis) {
        // millis must be 0-999 and is turned into nanoseconds. The date-time is read in the
        // default time zone, and the returned java.sql.Date keeps the time.
        LocalDateTime ldt = LocalDateTime.of(year, month, day, hour, minutes, seconds, millis * 1_000_000);
        return new java.sql.Date(Timestamp.valueOf(ldt).getTime());
    }

    /**
     * A moment as a timestamp.
     *
     * @param month 1-12
     */
    public static Timestamp getTimestamp(int year, int month, int day, int hour, int minutes, int seconds,
            int millis) {
        return Timestamp.valueOf(LocalDateTime.of(year, month, day, hour, minutes, seconds, millis * 1_000_000));
    }

    /** The day of a date at a time of day. */
    public static Timestamp getSQLTimestamp(java.util.Date date, Time time) {
        LocalDate d = toLocalDate(date);
        if (time == null) {
            // A null time gives the start of the day.
            return Timestamp.valueOf(d.atStartOfDay());
        }
        return Timestamp.valueOf(d.atTime(time.toLocalTime()));
    }

    /** The day of a date at the current time of day. */
    public static Timestamp getTimestampForDateWithSystemTime(java.util.Date date) {
        // Uses the current time of day in the default time zone, placed on the date's day.
        return Timestamp.valueOf(toLocalDate(date).atTime(java.time.LocalTime.now()));
    }

    /** Now as "dd-MM-yyyy HH:mm:ss" (start and end lines of process logs). */
    public static String getDateTime() {
        // Creates a new SimpleDateFormat on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new java.util.Date());
    }

    /** The date format of log lines and messages: dd-MM-yyyy. */
    public static DateFormat getDefaultDateFormat() {
        // Returns a new instance on each call; a caller may keep it only within one thread.
        return new SimpleDateFormat("dd-MM-yyyy");
    }

    /** The short date pattern of a locale (e.g. "M/d/yy" for en_US). */
    public static String getDatePattern(Locale locale) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale);
        if (df instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) df).toPattern();
        }
        // Fallback when the locale's format is not a SimpleDateFormat.
        return "dd-MM-yyyy";
    }

    /** Today in a java.time pattern. */
    public static String formatCurrentDate(String pattern) {
        return formatDate(pattern, LocalDate.now());
    }

    /** A date in a java.time pattern; null gives "". */
    public static String formatDate(String pattern, LocalDate date) {
        if (date == null) {
            return "";
        }
        // The pattern is parsed on each call; an invalid pattern throws IllegalArgumentException.
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Whole hours that the first time zone is ahead of the second now (e.g. "Europe/Paris" against
     * "UTC" gives 1 in winter). Unknown zone ids count as GMT.
     */
    public static int getTimeZoneHrsDiff(String timezone, String otherTimezone) {
        long now = System.currentTimeMillis();
        int o1 = TimeZone.getTimeZone(timezone).getOffset(now);
        int o2 = TimeZone.getTimeZone(otherTimezone).getOffset(now);
        // Offsets are taken as of now, daylight saving included. Integer division drops half
        // hours: +5:30 against UTC gives 5.
        return (o1 - o2) / (60 * 60 * 1000);
    }
}
