/*
 * Static helpers for the garment dispenser import and export code: database lookups of a dispenser
 * ID and of legacy product or size codes, names for the KR export file, quoted export fields, the
 * export charset taken from a plant setting, and dates parsed from fixed-position digit strings or
 * from four listed formats. No state is kept between calls. Several lookups and parsers give a
 * fallback value (-1, null or the input code) instead of throwing.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.stream.Stream;

public class GarmentDispenserUtil {

    /** The Constant TABLE_TYPE_PRODUCT. */
    protected static final int TABLE_TYPE_PRODUCT = 1;
	/**
	 * Utility class, cannot be instantiated
	 */
	private GarmentDispenserUtil() {
		
	}

	/**
	 * Looks up GARMENTDISPENSER_ID in GARMENTDISPENSER by CUSTOMER_ID and CODE; when no row
	 * matches (ExhaustedResultSetException) the result is -1, while any other
	 * ServerArchipelException reaches the caller.
	 */
	public static long getIDForCustomerAndCode(long customerID, String unit) throws ServerArchipelException {
		long id = -1;
		
		try {
			id = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
					Long.valueOf(customerID), "CODE", unit);

		} catch (ExhaustedResultSetException e) {
			id = -1;
		}
		
		return id;
	}

	/**
	 * Builds a name stamped with the current ABSCalendar time: "s", fourteen digits yyyyMMddHHmmss
	 * and ".dat" when enhanced; otherwise "S", one character for the month (1-9 as the digit, 10
	 * A, 11 B, 12 C), then day, hour and minute each through fill2chars, and ".TXT".
	 */
	public static String getKRFileName(boolean isEnhanced) {
		String result = "";
		
		if (isEnhanced) {
			result = "s";
			result += (new SimpleDateFormat("yyyyMMddHHmmss")).format(ABSCalendar.getInstance().getTime());
			result += ".dat";
		} else {
			result = "S";
			Calendar cal = ABSCalendar.getInstance();
			
			// Calendar.MONTH counts from 0, hence the +1; November (index 10) gives k = 11 and so
			// "B".
			int k = cal.get(Calendar.MONTH) + 1;
			
			if (k < 10) {
				result += String.valueOf(k);
			} else if (k==10) {
				result += "A";
			} else if (k==11) {
				result += "B";
			} else {
				result += "C";
			}
			
			result += ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			result += ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
			result += ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
			
			result += ".TXT";
		}
		
		return result;
	}

	/**
	 * Gets the str unimat.
	 *
	 * @param prevIdx the prev idx
	 * @param nextIdx the next idx
	 * @param importLine the import line
	 * @return the str unimat
	 */
	public static String getStrUnimat(int prevIdx
									, int nextIdx
									, String importLine)
	{
		// Returns the trimmed text from two characters after prevIdx up to, but not including,
		// index nextIdx - 1: prevIdx 3 and nextIdx 10 give substring(5, 9). A negative prevIdx, a
		// start past the end of the line, nextIdx below 1 or an empty window each give "".
		if (prevIdx < 0) { return ""; }
		if (prevIdx + 2 > importLine.length()) { return ""; }
		
		String inStr = "";
		
		if ("".equals(importLine)) {
			return inStr;
		}
		
		if (nextIdx < 1) {
			return inStr;
		}
		
		if (prevIdx + 2 >= nextIdx - 1) {
			return inStr;
		}
		
		return importLine.substring(prevIdx + 2, nextIdx - 1).trim();
	}

	/**
	 * Gets the ascii charset.
	 * @return the ascii charset
	 */
	public static Charset getAsciiCharset() {
		// Reads the integer EXPORTCHARSET setting for the current session's plant. Any exception
		// while reading it falls back to 7, and the number is then mapped to a charset name by
		// getCharsetForSystemSetting.
		Charset asciiCharset = null;
		int chset = 7; 
		
		try {
			chset = AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET"); //$NON-NLS-1$
		} catch (Exception ex) {
			chset = 7; 
		}

		String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset); 		
		asciiCharset = Charset.forName(charsetName);
		
		return asciiCharset;
	}

	public static Date getDateFromString(String str){
		return getDateFromString(str, 9);
	}
	
	public static Date getSQLDateFromString(String input) {
		java.util.Date result = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			result = df.parse(input);
		} catch (ParseException pex) {
			result = null;
		}
		
		if (result != null) {
			Calendar cal = ABSCalendar.getInstance();
			cal.setTime(result);
			
			return new Date(cal.getTime().getTime());
		} else {
			return null;
		}
	}
	
	/**
	 * Quotes the value for an export record, cut to its first posNr characters: "ABCDEF" with
	 * posNr 4 gives ABCD in quotes. Null or empty input gives two quotes with nothing between
	 * them.
	 */
	public static String getExportStr(String strRead, int posNr){
		String hlpStr = "\"\"";
		if (strRead == null || "".equals(strRead)) {
			return hlpStr;		
		}else{
			if (strRead.length() > posNr) {
				hlpStr = "\"" + strRead.substring(0, posNr) + "\"";
			} else {
				hlpStr = "\"" + strRead + "\"";
			}
			return hlpStr;
		}
	}
	
	/**
	 * Reads day, month and year from fixed positions, with modulo choosing the layout by shifting
	 * and wrapping the index window. Modulo 9 (offset 0) takes the day from characters 0-1, the
	 * month from 2-3 and the year from 4-7, i.e. DDMMYYYY. Modulo 8 (offset 4) wraps to year 0-3,
	 * day 4-5 and month 6-7, i.e. YYYYDDMM. Any other modulo uses offset 0.
	 */
	public static Date getDateFromString(String str, int modulo){
		if (str == null || "".equals(str.trim())) {
			return null;
		} else {

			int offset = 0;

			switch (modulo){

			case 8:
				offset = 4;
				break;
			case 9:
				offset = 0;
				break;
			default:
				offset = 0;
			}			
			
			try {		
				Calendar cal = ABSCalendar.getInstance();
	
				String dummyStr = null; 
				Integer dummyInteger = null;
				dummyStr = str.substring((4+offset)%modulo, (8+offset)%modulo);
				dummyInteger = Integer.valueOf(dummyStr);
				int year = dummyInteger.intValue();
				
				// Each part is range-checked, and null is returned on failure: the year must be
				// 1900-9999, the month 1-12, and the day from 1 to that month's last day, so day
				// 30 of month 2 is rejected. A string that is too short or not numeric throws
				// inside the try and also gives null.
				if (year < 1900 || year > 9999) {
					return null;
				}
				
				cal.set(Calendar.YEAR, year);
				
				dummyStr = str.substring((2+offset)%modulo, (4+offset));
				dummyInteger = Integer.valueOf(dummyStr);
				
				int month = dummyInteger.intValue();
				
				if (month < 1 || month > 12) {
					return null;
				}
				
				cal.set(Calendar.MONTH, ABSDateUtils.fromABSToJavaMonth(dummyInteger.intValue()));
				
				int maxDayOfMonth = ABSDateUtils.getMaxDayOfMonth(year, ABSDateUtils.fromABSToJavaMonth(month));
				
				dummyStr = str.substring((0+offset)%modulo, (2+offset)%modulo);
				dummyInteger = Integer.valueOf(dummyStr);
	
				if (dummyInteger.intValue() < 1 || dummyInteger.intValue() > maxDayOfMonth) {
					return null;
				}
	
				cal.set(Calendar.DAY_OF_MONTH, dummyInteger.intValue());
				
				return new Date(cal.getTime().getTime());
			} catch (Exception e) {
				return null;
			}
		}		
	}
	
	/**
	 * A TABLE_TYPE_PRODUCT code maps to PRODUCT.LEGACYPRODUCTCODE, and any other table value to
	 * SIZEDEFINITION.LEGACYSIZECODE, both looked up by CODE. Null or empty input is returned
	 * unchanged. A failed lookup or an empty legacy code falls back to the given code.
	 */
	public static String getLegacyCode(String code, int table)
	{
		if (code == null || "".equals(code)) {
			return code;
		}
		
		
		String rtn = "";
		String[] codeFld = new String[1];
		codeFld[0] = "CODE";
		
		String[] codeVal = new String[1];
		codeVal[0] = code;
		
		String tableName = "";
		String fldName = "";
		
		if (table == TABLE_TYPE_PRODUCT) {
			tableName = "PRODUCT";
			fldName = "LEGACYPRODUCTCODE"; //$NON-NLS-1$
		} else {
			tableName = "SIZEDEFINITION";
			fldName = "LEGACYSIZECODE"; //$NON-NLS-1$
		}
		
		try {
			rtn = (String) HelperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);
		} catch (Exception ex) {
			rtn = "";
		}
		
		if (rtn == null || "".equals(rtn)) {
			rtn = code;
		}
		
		return rtn;
		
	}
	
	/**
	 * Convert a string to a JUtil Date class.
	 *
	 * @param input date string expected format yyyy-MM-dd HH:mm:ss or yyyyMMddHHmmss or yyyy-MM-dd or yyyyMMdd
	 * @return java.util.Date
	 */
	public static java.util.Date convertStringToDate(String input) {
    	
    	String[] parseDateTimeFormats = {
    			"yyyy-MM-dd HH:mm:ss",
    			"yyyyMMddHHmmss"
    	};

    	String[] parseDateFormats = {
    			"yyyy-MM-dd",
    			"yyyyMMdd"
    	};
    	
    	DateTimeFormatter[] parseDateTimeFormatters = Stream.of(parseDateTimeFormats)
                .map(DateTimeFormatter::ofPattern)
                .toArray(DateTimeFormatter[]::new);

  	DateTimeFormatter[] parseDateFormatters = Stream.of(parseDateFormats)
              .map(DateTimeFormatter::ofPattern)
              .toArray(DateTimeFormatter[]::new);
  	
  	
  	// The date-time patterns are tried before the date-only ones, and the first successful parse
  	// is returned. Date-only input becomes the start of that day in the system default time zone.
  	for (DateTimeFormatter formatter : parseDateTimeFormatters) {
      try {
          LocalDateTime localDateTime = LocalDateTime.parse(input, formatter);
          return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
      } catch (DateTimeParseException e) {
        //Do nothing
      }
  	}

  	for (DateTimeFormatter formatter : parseDateFormatters) {
      try {
          LocalDate localDate = LocalDate.parse(input, formatter);
          return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
      } catch (DateTimeParseException e) {
        //Do nothing
      }
  } 
    	
		// Reached only when none of the four patterns matches.
		throw new IllegalArgumentException();
	}

	
}
