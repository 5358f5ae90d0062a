package obvatia.bl.applicationaccess;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * The cached form of a system setting: its value converted to the Java type that its type of value
 * names (I Integer, L Long, F Float, D java.sql.Date, B Boolean, C Character, else the text) and
 * whether the plant uses the default.
 */
public class SystemSettingMin implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Object value;
	protected boolean usedAsDefault;

	protected SystemSettingMin() {
	}

	/**
	 * A value that does not convert is logged and kept as its text.
	 */
	public SystemSettingMin(Logger log, SystemSetting ss) {
		this.usedAsDefault = ss.isUseAsDefault();
		this.value = convert(log, ss.getName(), ss.getTypeOfValue(), ss.getValue());
	}

	/**
	 * Null stays null. Parsing uses the trimmed text, but an unknown type or a failed parse
	 * returns the untrimmed original.
	 */
	static Object convert(Logger log, String name, char typeOfValue, String value) {
		if (value == null)
			return null;
		String t = value.trim();
		try {
			switch (Character.toUpperCase(typeOfValue)) {
			case 'I':
				return Integer.valueOf(t);
			case 'L':
				return Long.valueOf(t);
			case 'F':
				// A decimal comma is accepted, so "3,5" gives 3.5f.
				return Float.valueOf(t.replace(',', '.'));
			case 'D':
				// Needs the JDBC date escape form yyyy-[m]m-[d]d.
				return java.sql.Date.valueOf(t);
			case 'B':
				// Anything other than Y, TRUE or 1 gives false, so this case never fails.
				return "Y".equalsIgnoreCase(t) || "TRUE".equalsIgnoreCase(t) || "1".equals(t);
			case 'C':
				// Only the first character is kept; blank text gives null.
				return t.isEmpty() ? null : Character.valueOf(t.charAt(0));
			default:
				return value;
			}
		} catch (RuntimeException e) {
			if (log != null)
				log.error("System setting " + name + ": value '" + value + "' is not of type " + typeOfValue);
			return value;
		}
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}
}
