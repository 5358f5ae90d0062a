package obvatia.dal.database;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;

/**
 * Bodies of the database functions that the given SQL calls, for the H2 database (their aliases are
 * created in schema/00-core.sql).
 */
public final class DatabaseFunctions {

	private DatabaseFunctions() {
	}

	/**
	 * GETDATEFORWEEKYEAR(dayNr, week, year): the date of weekday dayNr (1 Monday .. 7 Sunday) of ISO
	 * week week of year; null for no week or year (the callers' DECODE passes those through too).
	 */
	public static java.sql.Date getDateForWeekYear(Integer dayNr, Integer week, Integer year) {
		// A missing or non-positive week or year gives null rather than an error, so callers can
		// pass empty values straight through.
		if (dayNr == null || week == null || year == null || week < 1 || year < 1) {
			return null;
		}
		// The fourth of January always lies in ISO week 1 of its own year, so the week is counted
		// within the year asked for. A dayNr outside 1..7, or a week past that year's last ISO
		// week, throws DateTimeException.
		LocalDate date = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(ChronoField.DAY_OF_WEEK, dayNr);
		return java.sql.Date.valueOf(date);
	}
}
