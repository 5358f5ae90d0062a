/*
 * Describes how ID codes are laid out for a business unit: a position-by-position format, optional
 * lower and upper bounds, and type, mode and generate settings. doesMatchConfiguration checks a
 * code against a pattern first and then against this object's bounds through inRange.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class UniqueIdConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String format;
	private String minValue;
	private String maxValue;
	private BusinessUnit businessUnit;
	private int packageType;
	private int idType;
	private int mode;
	private boolean generate;

	public UniqueIdConfiguration() {
	}

	public UniqueIdConfiguration(long id) {
		setID(id);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isGenerate() {
		return generate;
	}

	public void setGenerate(boolean generate) {
		this.generate = generate;
	}

	/**
	 * Whether the ID code fits the format: same length, and per position N a digit, A a letter,
	 * X a letter or digit, any other character itself. Codes are further bounded by the range
	 * minValue..maxValue when given (compared as numbers when both are numeric).
	 */
	public boolean doesMatchConfiguration(String format, String idCode) {
		// Checks the format passed in, not the format field, while the bounds come from this
		// object. A null code, a null or empty format, or a length mismatch such as format NNN
		// against code 12 returns false at once.
		if (idCode == null || format == null || format.isEmpty() || idCode.length() != format.length())
			return false;
		for (int i = 0; i < format.length(); i++) {
			char f = format.charAt(i), c = idCode.charAt(i);
			boolean ok;
			switch (f) {
			case 'N': ok = Character.isDigit(c); break;
			case 'A': ok = Character.isLetter(c); break;
			case 'X': ok = Character.isLetterOrDigit(c); break;
			default: ok = f == c;
			}
			if (!ok)
				return false;
		}
		// Reached only when every position matched. minValue is an inclusive lower bound and
		// maxValue an inclusive upper one.
		return inRange(minValue, idCode, true) && inRange(maxValue, idCode, false);
	}

	private static boolean inRange(String bound, String idCode, boolean lower) {
		// An unset or empty bound does not restrict the code.
		if (bound == null || bound.isEmpty())
			return true;
		int cmp;
		// The comparison is numeric only when both strings are all digits, so 9 lies below 10.
		// Otherwise String.compareTo compares character by character, where 9 sorts after 10.
		if (bound.chars().allMatch(Character::isDigit) && idCode.chars().allMatch(Character::isDigit))
			cmp = new java.math.BigInteger(idCode).compareTo(new java.math.BigInteger(bound));
		else
			cmp = idCode.compareTo(bound);
		return lower ? cmp >= 0 : cmp <= 0;
	}
}
