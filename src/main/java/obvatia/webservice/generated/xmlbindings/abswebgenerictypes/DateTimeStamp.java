/*
 * Holds a date and time as seven separate BigInteger parts, from year down to milliseconds, bound
 * to the elements of the DateTimeStamp XML type. The wearer and inventory bindings use it as a
 * field type. There is no time-zone part, and nothing checks ranges or combines the parts, so a
 * month of 13 or a day of 0 is stored and marshalled as given. Each part is null until set, and a
 * null part is omitted from the output.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element DateTimeStamp (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeStamp")
public class DateTimeStamp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * BigInteger holds any number of digits, so unmarshalling cannot overflow; converting with
	 * intValue on the Java side silently keeps only the low 32 bits.
	 */
	@XmlElement(name = "Year")
	protected BigInteger year;
	@XmlElement(name = "Month")
	protected BigInteger month;
	@XmlElement(name = "Day")
	protected BigInteger day;
	@XmlElement(name = "Minutes")
	protected BigInteger minutes;
	@XmlElement(name = "Hours")
	protected BigInteger hours;
	@XmlElement(name = "Seconds")
	protected BigInteger seconds;
	@XmlElement(name = "Milliseconds")
	protected BigInteger milliseconds;

	public BigInteger getYear() {
		return year;
	}

	public void setYear(BigInteger value) {
		this.year = value;
	}

	public BigInteger getMonth() {
		return month;
	}

	public void setMonth(BigInteger value) {
		this.month = value;
	}

	public BigInteger getDay() {
		return day;
	}

	public void setDay(BigInteger value) {
		this.day = value;
	}

	public BigInteger getMinutes() {
		return minutes;
	}

	public void setMinutes(BigInteger value) {
		this.minutes = value;
	}

	public BigInteger getHours() {
		return hours;
	}

	public void setHours(BigInteger value) {
		this.hours = value;
	}

	public BigInteger getSeconds() {
		return seconds;
	}

	public void setSeconds(BigInteger value) {
		this.seconds = value;
	}

	public BigInteger getMilliseconds() {
		return milliseconds;
	}

	public void setMilliseconds(BigInteger value) {
		this.milliseconds = value;
	}

}
