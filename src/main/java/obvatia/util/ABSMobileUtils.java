/*
 * Converts dates and timestamps between Java types and the long numbers exchanged with mobile
 * apps. For each call, useDateTimeAPI picks either the yyyyMMddHHmmss UTC encoding done here or
 * the older conversions in ABSDateUtils. On the UTC path, local times are taken to be in the time
 * zone held as the second entry of the database locale-and-timezone settings and are shifted to or
 * from UTC. The values 0 and -999 stand for no date, and the UTC encoders turn a null input into
 * -999.
 */
package obvatia.util;

import obvatia.bl.session.AppServer;
import obvatia.proxy.MobileAppCode;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class ABSMobileUtils {

	private ABSMobileUtils() {

	}

	public static long fromDateToLongForMobile(Date date, MobileAppCode mobileAppCode, double raVersion) {
		return useDateTimeAPI(mobileAppCode, raVersion) ? ABSDateUtils.fromLocalDateToLong(date.toLocalDate())
				: ABSDateUtils.fromDateToLong(date);
	}

	public static long convertTimestampToZonedDateTimeUtcLong(Timestamp timestamp) {

		if (timestamp == null) {
			return -999;
		}

		ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();

		// The local time is read in the database zone, then shifted to UTC: in a zone at
		// UTC+02:00, local 10:30:00 becomes 08:30:00 UTC, so the last six digits are 083000; the
		// shift can also change the date part near midnight.
		ZonedDateTime zdt = timestamp.toLocalDateTime().atZone(ZoneId.of(localeAndTimezone.get(1)))
				.withZoneSameInstant(ZoneId.of("UTC"));

		// The 14 digits of the pattern fit in a long.
		return Long.parseLong(zdt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
	}

	public static long fromTimestampToLongForMobile(Timestamp timestamp, MobileAppCode mobileAppCode,
			double mobileAppVersion) {
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? convertTimestampToZonedDateTimeUtcLong(timestamp)
				: ABSDateUtils.fromTimestampToLong(timestamp);
	}

	public static ZonedDateTime fromLongUtcToZonedDateTime(long zonedDateTimeLong) {

		if (zonedDateTimeLong == 0 || zonedDateTimeLong == -999) {
			return null;
		}

		ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();

		// The pattern needs all 14 digits, so an 8-digit date-only value would fail to parse;
		// fromLongToLocalDateTimeForMobile sends only longer values here.
		return LocalDateTime.parse(String.valueOf(zonedDateTimeLong),
				DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.of("UTC"))
				.withZoneSameInstant(ZoneId.of(localeAndTimezone.get(1)));
	}

	public static Timestamp fromLongZonedDateTimeToTimestamp(long zonedDateTimeLong) {

		if (zonedDateTimeLong == 0) {
			return null;
		}

		if (zonedDateTimeLong == -999) {
			return null;
		}

		ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(zonedDateTimeLong);
		if (zonedDateTime != null) {
			// Keeps the wall-clock time in the database zone and drops the zone itself.
			return Timestamp.valueOf(zonedDateTime.toLocalDateTime());
		} else {
			return null;
		}
	}

	public static Timestamp fromLongToTimestampForMobile(long timestampLong, MobileAppCode mobileAppCode, double mobileAppVersion) {
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? fromLongZonedDateTimeToTimestamp(timestampLong)
				: ABSDateUtils.fromLongToTimestamp(timestampLong);
	}

	public static Date fromLongLocalDateToDateForMobile(long dateLong, MobileAppCode mobileAppCode, double mobileAppVersion) {
		// On the new path, date-only values are not shifted between zones.
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? Date.valueOf(ABSDateUtils.fromLongToLocaleDate(dateLong))
				: ABSDateUtils.fromLongToDate(dateLong);
	}

	public static Date fromLongLocalDateTimeToDateForMobile(long localDateTimeLong, MobileAppCode mobileAppCode, double mobileAppVersion) {

		LocalDateTime localDateTime = fromLongToLocalDateTimeForMobile(localDateTimeLong, mobileAppCode, mobileAppVersion);

		if (localDateTime == null) {
			return null;
		}

		// The new path keeps only the date part; the old path converts the raw long again through
		// ABSDateUtils.
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? Date.valueOf(localDateTime.toLocalDate())
				: new Date(ABSDateUtils.fromLongToTimestamp(localDateTimeLong).getTime());
	}

	public static long fromLocalDateTimeToUtcLong(LocalDateTime localDateTime) {

		if (localDateTime == null) {
			return -999;
		}

		ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();

		ZonedDateTime zdt = localDateTime.atZone(ZoneId.of(localeAndTimezone.get(1)))
				.withZoneSameInstant(ZoneId.of("UTC"));

		return Long.parseLong(zdt.format(
				DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
	}

	public static long fromLocalDateTimeToLongForMobile(
			LocalDateTime localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion) {
		return useDateTimeAPI(mobileAppCode, mobileAppVersion)? fromLocalDateTimeToUtcLong(localDateTime)
				: ABSDateUtils.fromTimestampToLong(Timestamp.valueOf(localDateTime));
	}

	public static long fromLocalDateToLongForMobile(
			LocalDate localDate, MobileAppCode mobileAppCode, double mobileAppVersion) {
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? ABSDateUtils.fromLocalDateToLong(localDate)
				: ABSDateUtils.fromDateToLong(Date.valueOf(localDate));
	}

	public static LocalDateTime fromLongToLocalDateTimeForMobile(long localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion) {

		if (localDateTime == 0 || localDateTime == -999) {
			return null;
		}

		LocalDateTime dateTime = null;

		// More than 8 digits is taken as a full UTC date-time and shifted to the database zone; 8
		// digits or fewer, such as a yyyyMMdd date, as a date at midnight.
		if (String.valueOf(localDateTime).length() > 8) {

			ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(localDateTime);
			if (zonedDateTime != null) {
				dateTime = zonedDateTime.toLocalDateTime();
			}

		} else {
			dateTime = ABSDateUtils.fromLongToLocaleDate(localDateTime).atStartOfDay();
		}

		// The value built above is used only on the new path and when not null; otherwise the raw
		// long goes to ABSDateUtils.fromLongToTimestamp.
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) && dateTime != null ? dateTime
				: ABSDateUtils.fromLongToTimestamp(localDateTime).toLocalDateTime();
	}

	public static LocalDateTime fromLongToLocalDateTimeNoTimeForMobile(
			long localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion) {
		LocalDateTime lDateTime = fromLongToLocalDateTimeForMobile(localDateTime, mobileAppCode, mobileAppVersion);
		// Drops the time of day, keeping midnight of the same date.
		return lDateTime != null ? lDateTime.toLocalDate().atStartOfDay() : null;
	}

	private static boolean useDateTimeAPI(MobileAppCode mobileAppCode, double mobileAppVersion) {
		// A null app code makes the enum switch throw NullPointerException. Only RA at version
		// 1014.00 or higher takes the new path, so 1014.0 does and 1013.99 does not.
		switch (mobileAppCode) {
		case RA: return mobileAppVersion >= 1014.00;
		default: return false;
		}
	}

}
