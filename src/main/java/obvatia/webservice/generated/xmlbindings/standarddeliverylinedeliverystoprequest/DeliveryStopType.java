/*
 * Describes one delivery stop as a JAXB-bound bean. It holds the standard delivery line it applies
 * to, a stop-rent flag and optional period fields: start and end date stamps, start and end week
 * and year numbers, yearly start and stop weeks, and a return week. Every field except the
 * delivery line and the flag is nullable and has an isSet method that checks for null, so callers
 * can tell which period fields were supplied. Field access means JAXB reads the fields directly,
 * and null fields are omitted on output.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest;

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
 * JAXB binding of the web-service XML element DeliveryStopType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeliveryStopType")
public class DeliveryStopType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bound to the StandardDeliveryLineType of this package, not the same-named class in the
	 * instruction package, which has different fields.
	 */
	@XmlElement(name = "StandardDeliveryLine")
	protected obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType standardDeliveryLine;
	/**
	 * Primitive boolean: always marshalled, and false when the StopRent element is absent.
	 */
	@XmlElement(name = "StopRent")
	protected boolean stopRent;
	@XmlElement(name = "StartDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp startDate;
	@XmlElement(name = "EndDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp endDate;
	/**
	 * The week, year, yearly and return fields are boxed Integers, so an absent element stays null
	 * rather than becoming 0; no range is checked on set.
	 */
	@XmlElement(name = "StartWeek")
	protected Integer startWeek;
	@XmlElement(name = "EndWeek")
	protected Integer endWeek;
	@XmlElement(name = "StartYear")
	protected Integer startYear;
	@XmlElement(name = "EndYear")
	protected Integer endYear;
	@XmlElement(name = "YearlyStartWeek")
	protected Integer yearlyStartWeek;
	@XmlElement(name = "YearlyStopWeek")
	protected Integer yearlyStopWeek;
	@XmlElement(name = "ReturnWeek")
	protected Integer returnWeek;

	public obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType value) {
		this.standardDeliveryLine = value;
	}

	/**
	 * Named isStopRent, following the JavaBeans convention for a boolean; it is not one of the
	 * isSet presence checks.
	 */
	public boolean isStopRent() {
		return stopRent;
	}

	public void setStopRent(boolean value) {
		this.stopRent = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getStartDate() {
		return startDate;
	}

	public void setStartDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.startDate = value;
	}

	/**
	 * True only when a start date object was set or unmarshalled; it does not look inside the
	 * stamp.
	 */
	public boolean isSetStartDate() {
		return startDate != null;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getEndDate() {
		return endDate;
	}

	public void setEndDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.endDate = value;
	}

	public boolean isSetEndDate() {
		return endDate != null;
	}

	public Integer getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(Integer value) {
		this.startWeek = value;
	}

	public boolean isSetStartWeek() {
		return startWeek != null;
	}

	public Integer getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(Integer value) {
		this.endWeek = value;
	}

	public boolean isSetEndWeek() {
		return endWeek != null;
	}

	public Integer getStartYear() {
		return startYear;
	}

	public void setStartYear(Integer value) {
		this.startYear = value;
	}

	public boolean isSetStartYear() {
		return startYear != null;
	}

	public Integer getEndYear() {
		return endYear;
	}

	public void setEndYear(Integer value) {
		this.endYear = value;
	}

	public boolean isSetEndYear() {
		return endYear != null;
	}

	public Integer getYearlyStartWeek() {
		return yearlyStartWeek;
	}

	public void setYearlyStartWeek(Integer value) {
		this.yearlyStartWeek = value;
	}

	public boolean isSetYearlyStartWeek() {
		return yearlyStartWeek != null;
	}

	public Integer getYearlyStopWeek() {
		return yearlyStopWeek;
	}

	public void setYearlyStopWeek(Integer value) {
		this.yearlyStopWeek = value;
	}

	public boolean isSetYearlyStopWeek() {
		return yearlyStopWeek != null;
	}

	public Integer getReturnWeek() {
		return returnWeek;
	}

	public void setReturnWeek(Integer value) {
		this.returnWeek = value;
	}

	public boolean isSetReturnWeek() {
		return returnWeek != null;
	}

}
