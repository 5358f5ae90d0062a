/*
 * Holds a format and a minimum and a maximum value, all as text.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a UniqueIdConfigurationDTO.
 */
public class UniqueIdConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String format;
	/**
	 * The bounds are Strings, so nothing here parses them, checks them against the format or
	 * checks that the minimum is below the maximum.
	 */
	private String minValue;
	private String maxValue;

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

}
