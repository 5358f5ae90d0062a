/*
 * Writes and reads a semicolon-separated text form of per-plant system settings, one setting per
 * line as name, one-letter type code, formatted value and a Y/N default flag. On export the nested
 * enum picks the type code and converter from the runtime class of each value. On import it picks
 * them from the code letter. Both directions use the same converter instances, so a value's text
 * form is produced and parsed by the same formatter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.exceptions.ExceptionHandlerServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SystemSettingDebugProcessing implements MethodObject {

	enum SysSettingEnum {
		/**
		 * FLOAT always writes six fraction digits (1.5f becomes "1.500000"). INTEGER parses
		 * integer-only. LONG has no fraction digits but parses any number.
		 */
		FLOAT("F", new NumberSysSettingFormatter(6,false)), INTEGER("I", new NumberSysSettingFormatter(0, true)), LONG("L", new NumberSysSettingFormatter(0, false)), STRING("S",
			new StringSysSettingFormatter()), CHAR("C", new StringSysSettingFormatter()), BOOLEAN("B",
				new BooleanSysSettingFormatter()), DATE("D", new DateSysSettingFormatter());

		private String type;
		private IConverter converter;
		SysSettingEnum(String type, IConverter c) {
			this.type = type;
			this.converter = c;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
		public IConverter getConverter() {
			return converter;
		}
		public void setConverter(IConverter converter) {
			this.converter = converter;
		}
		/**
		 * The checks run in order, and anything unmatched, including null or a Double, falls to
		 * STRING. STRING writes String.valueOf, so null exports as "null". java.sql.Date is a
		 * java.util.Date and so maps to DATE.
		 */
		public static SysSettingEnum getEnumForValue(Object value) {
			if (value instanceof Integer) {
				return INTEGER;
			} else if (value instanceof Long) {
				return LONG;
			} else if (value instanceof Float) {
				return FLOAT;
			} else if (value instanceof java.util.Date) {
				return DATE;
			} else if (value instanceof Boolean) {
				return BOOLEAN;
			} else if (value instanceof Character) {
				return CHAR;
			} else {
				return STRING;
			}
		}
		/**
		 * Any unknown code, as well as "S", maps to STRING. A null code throws
		 * NullPointerException from the String switch.
		 */
		public static SysSettingEnum getEnumForType(String type) {
			switch (type) {
			case "I":
				return INTEGER;
			case "L":
				return LONG;
			case "F":
				return FLOAT;
			case "D":
				return DATE;
			case "B":
				return BOOLEAN;
			case "C":
				return CHAR;
			default:
				return STRING;
			}
		}
	
	}
	
	private static class StringSysSettingFormatter  implements IConverter  {
		@Override
		public String asString(Object value) {
			return String.valueOf(value);
		}
		@Override
		public Object asObject(String source) {
			return source;
		}
	}
	
	private static class BooleanSysSettingFormatter  implements IConverter  {
		@Override
		public String asString(Object value) {
			return String.valueOf(value);
		}
		@Override
		public Object asObject(String source) {
			return Boolean.valueOf(source);
		}
	}


public static class NumberSysSettingFormatter  implements IConverter {
	/**
	 * The en_US locale fixes '.' as the decimal separator whatever the server locale is. With
	 * grouping off, 1234567 is written as "1234567", so parse reads it back whole instead of
	 * stopping at a comma.
	 */
	private NumberFormat numberFormatAmount = NumberFormat.getInstance(new Locale("en", "US"));
	public NumberSysSettingFormatter(int noOfDeciomals,boolean parseIntegerOnly) {
			numberFormatAmount.setMinimumFractionDigits(noOfDeciomals);
			numberFormatAmount.setMaximumFractionDigits(noOfDeciomals);
			numberFormatAmount.setGroupingUsed(false);
			numberFormatAmount.setParseIntegerOnly(parseIntegerOnly);
	}

	@Override
	public String asString(Object value) {
		return numberFormatAmount.format(value);
	}
	@Override
	public Object asObject(String source) {
		// Integer-only formatters return an Integer, and "3.5" parses as 3 because parsing stops
		// at '.'. Formatters with fraction digits (FLOAT) return a Float. Others return the raw
		// Number from parse. A parse failure prints the stack trace and yields null.
		try {
			if (numberFormatAmount.isParseIntegerOnly()) {
				return numberFormatAmount.parse(source).intValue();
			}else if (numberFormatAmount.getMinimumFractionDigits() > 0) {
				return numberFormatAmount.parse(source).floatValue();
			}else {
				return numberFormatAmount.parse(source);
		}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}




private static class DateSysSettingFormatter extends SimpleDateFormat  implements IConverter {

		public DateSysSettingFormatter() {
			// The pattern keeps only the day, so any time of day is lost on a round trip.
			super("dd-MM-yyyy");
	}

		@Override
		public String asString(Object value) {
			return format(value);
		}
		@Override
		public Object asObject(String source) {
			try {
				return parse(source);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

private interface IConverter {
	String asString(Object value);
	Object asObject(String source);
}

/**
 * Each entry becomes "name;type;value;Y|N;" plus CRLF. The writer is flushed once at the end but
 * not closed, so the caller still owns it.
 */
public void exportSystemSettingsPerPlant(BufferedWriter fileOutput,Map<String, SystemSettingMin> systemSettingPerPlant) throws IOException  {
	for (Map.Entry<String, SystemSettingMin> entry : systemSettingPerPlant.entrySet()) {
		SystemSettingMin ss = entry.getValue();
		SysSettingEnum e =SysSettingEnum.getEnumForValue(ss.getValue());
		//name, type, value, useasDefault ...
		fileOutput.write(entry.getKey()+";"+ e.getType() +";" +e.getConverter().asString(ss.getValue()) + ";"  + (ss.isUsedAsDefault()?"Y":"N") +";");
		fileOutput.write("\r\n");
		
	}
	fileOutput.flush();
	
}

/**
 * Reads ISO-8859-1 text. Any exception, such as a line with fewer than four fields, is logged and
 * stops reading. The map keeps the lines read before it and is returned.
 */
public Map<String, SystemSettingMin> importSystemSettingsPerPlantForDebug(String fileName) throws IOException {	
	Map<String, SystemSettingMin> systemSettingsPerPlant = new HashMap<>();
	Path path =  Paths.get(fileName);
	try (BufferedReader bufferedReader = Files.newBufferedReader(path, Charset.forName("ISO-8859-1"));){
	    String importLine;
	    while ((importLine = bufferedReader.readLine()) != null) {
	    		int position=0;
	    		// Limit 0 drops trailing empty strings, so the trailing ';' written by export adds
	    		// no fifth field.
	    		String importline[] = importLine.split(";", 0);
	    		String name = importline[position++];
	    		String type = importline[position++];
	    		String valStr = importline[position++];
	    		
				// Only an exact "Y" counts as true; anything else, including "y", is false.
				boolean useAsDefault=importline[position++].equals("Y");
				SysSettingEnum e =SysSettingEnum.getEnumForType(type);
				SystemSettingMinForImport ssMin = new SystemSettingMinForImport();
				// A value that fails to parse is stored as null. A repeated name replaces the
				// earlier entry in the map.
				ssMin.setValue(e.getConverter().asObject(valStr));
			    ssMin.setUseAsDefault(useAsDefault);
			    systemSettingsPerPlant.put(name,ssMin);
	    }
	} catch (Exception ex) {
		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	}
	return systemSettingsPerPlant;
}
}
