/*
 * Checks the date helpers against fixed 2024 and 2025 dates. ABS day numbers run from 1 for Monday
 * to 7 for Sunday and are converted to and from java.util.Calendar constants. Weeks follow ISO
 * numbering across the year end, and day and month arithmetic handles the leap day.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The week and day rules that invoicing, rent stops and delivery schemes rest on. */
class ABSDateUtilsTest {

    private static Date d(String iso) {
        return Date.valueOf(iso);
    }

    @Test
    void absDaysRunFromMondayToSunday() {
        assertEquals(1, ABSDateUtils.getABSDayOfWeek(d("2024-03-04"))); // Monday
        assertEquals(7, ABSDateUtils.getABSDayOfWeek(d("2024-03-10"))); // Sunday
        // ABS day 7 (Sunday) maps to Calendar.SUNDAY, which is 1 in Java.
        assertEquals(Calendar.SUNDAY, ABSDateUtils.fromABSToJavaDayOfWeek(7));
        for (int day = 1; day <= 7; day++) {
            // The round trip must give back each ABS day from 1 to 7 unchanged.
            assertEquals(day, ABSDateUtils.fromJavaToABSDayOfWeek(ABSDateUtils.fromABSToJavaDayOfWeek(day)));
        }
        assertEquals(Calendar.JANUARY, ABSDateUtils.fromABSToJavaMonth(1));
    }

    @Test
    void weeksAreIsoWeeksAcrossTheYearEnd() {
        // Monday 30 Dec 2024 lies in ISO week 1 of 2025, so the week's year is 2025, not 2024.
        assertEquals(1, ABSDateUtils.getWeekNumber(d("2024-12-30")));
        assertEquals(2025, ABSDateUtils.getYearNumberOfWeek(d("2024-12-30")));
        assertEquals(53, ABSDateUtils.getWeeksInYear(2020));
        assertEquals(52, ABSDateUtils.getWeeksInYear(2024));
        // week 1 of 2025 starts on Monday 30-12-2024; day 7 (Calendar.SATURDAY) is 4-1-2025
        assertEquals(d("2024-12-30"), ABSDateUtils.getDateFromYearWeekDayClear(2025, 1,
                ABSCalendar.getInstance().getFirstDayOfWeek()));
        assertEquals(d("2025-01-04"), ABSDateUtils.getDateFromYearWeekDayClear(2025, 1, 7));
        // The last day of the week is Sunday, so week 1 of 2025 ends on 5 Jan.
        assertEquals(d("2025-01-05"), ABSDateUtils.getDateFromYearWeekDayClear(2025, 1, ABSDateUtils.getLastDayOfWeek()));
    }

    @Test
    void weekEndsAndPreviousDays() {
        assertEquals(d("2024-03-10"), ABSDateUtils.getDateLastDayOfWeek(d("2024-03-06")));
        assertEquals(d("2024-03-04"), ABSDateUtils.getDateFirstDayOfWeek(d("2024-03-10")));
        // strictly before: a Saturday gives the Saturday a week earlier
        assertEquals(d("2024-03-02"), ABSDateUtils.getPrevDayBeforeDate(d("2024-03-09"), Calendar.SATURDAY));
        // From Sunday 10 Mar, the Saturday strictly before is the day before.
        assertEquals(d("2024-03-09"), ABSDateUtils.getPrevDayBeforeDate(d("2024-03-10"), Calendar.SATURDAY));
        List<Date> ends = ABSDateUtils.calculateAllEndOfWeekDates(d("2024-02-28"), d("2024-03-12"));
        // 28 Feb is a Wednesday and 12 Mar a Tuesday. The list therefore runs from the Sunday
        // ending the first week to the Sunday ending the last, 17 Mar, which lies after the end
        // date.
        assertEquals(List.of(d("2024-03-03"), d("2024-03-10"), d("2024-03-17")), ends);
        // Sundays 3 and 10 fall between Fri 1 Mar and Tue 12 Mar, while Mon 4 Mar to Sat 9 Mar
        // holds none.
        assertEquals(2, ABSServerUtils.getNoWeeksEndsInBetween(d("2024-03-01"), d("2024-03-12")));
        assertEquals(0, ABSServerUtils.getNoWeeksEndsInBetween(d("2024-03-04"), d("2024-03-09")));
    }

    @Test
    void dayArithmeticAndComparisonIgnoreTheTime() {
        assertEquals(d("2024-03-01"), ABSDateUtils.getDatePlusDays(d("2024-02-28"), 2));
        // 31 Jan plus one month is clamped to the last day of February, which is the 29th in the
        // leap year 2024.
        assertEquals(d("2024-02-29"), ABSDateUtils.getDatePlusMonths(d("2024-01-31"), 1));
        assertEquals(7, ABSDateUtils.getDaysBetween(d("2024-03-01"), d("2024-03-08")));
        java.util.Date noon = new java.util.Date(d("2024-03-01").getTime() + 12 * 3600_000L);
        // A time twelve hours past midnight on the same day still compares equal.
        assertEquals(0, ABSDateUtils.compareSQLDates(noon, d("2024-03-01")));
        assertEquals(d("2024-03-08"), ABSDateUtils.getMaxDate(d("2024-03-08"), d("2024-03-01")));
        assertNull(ABSDateUtils.getMaxDateAcceptNull(null, d("2024-03-01")));
    }

    @Test
    void longEncodingsOfTheClients() {
        // The long form is yyyyMMdd, here 20240229.
        assertEquals(20240229L, ABSDateUtils.fromLocalDateToLong(java.time.LocalDate.of(2024, 2, 29)));
        assertEquals(java.time.LocalDate.of(2024, 2, 29), ABSDateUtils.fromLongToLocaleDate(20240229L));
        assertNull(ABSDateUtils.fromLongToDate(ABSDateUtils.fromDateToLong(null)));
        assertEquals(d("2024-02-29"), ABSDateUtils.fromLongToDate(ABSDateUtils.fromDateToLong(d("2024-02-29"))));
    }
}
