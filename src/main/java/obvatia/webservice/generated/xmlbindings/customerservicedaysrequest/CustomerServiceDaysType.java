/*
 * Holds the criteria of a service-days query as nine optional values, mostly codes and numbers
 * kept as text. JAXB reads and writes the fields directly, and any field left null is left out of
 * the XML. Only the year and the language have isSet checks, which callers use to tell a supplied
 * value from a missing one.
 */
package obvatia.webservice.generated.xmlbindings.customerservicedaysrequest;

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
 * JAXB binding of the web-service XML element CustomerServiceDaysType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerServiceDaysType")
public class CustomerServiceDaysType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Customer, department and consumption-point numbers are Strings, so leading zeros or other
	 * text pass through unchanged, unlike the long customer number of
	 * CustomerSpecialChargeRequest.
	 */
	@XmlElement(name = "CustomerNumber")
	protected String customerNumber;
	@XmlElement(name = "DepartmentNumber")
	protected String departmentNumber;
	@XmlElement(name = "ConsumptionPointNumber")
	protected String consumptionPointNumber;
	/**
	 * Boxed Integer rather than int, so a missing YearNumber stays null and is not written,
	 * instead of defaulting to 0.
	 */
	@XmlElement(name = "YearNumber")
	protected Integer yearNumber;
	@XmlElement(name = "ProductCode")
	protected String productCode;
	@XmlElement(name = "SizeCode")
	protected String sizeCode;
	@XmlElement(name = "FinishingMethodCode")
	protected String finishingMethodCode;
	/**
	 * Kept as raw text; nothing here limits or interprets its value, so whatever the caller sets
	 * is sent as is.
	 */
	@XmlElement(name = "ShowPlannedForPast")
	protected String showPlannedForPast;
	@XmlElement(name = "LanguageCode")
	protected String languageCode;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String value) {
		this.customerNumber = value;
	}

	public String getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(String value) {
		this.departmentNumber = value;
	}

	public String getConsumptionPointNumber() {
		return consumptionPointNumber;
	}

	public void setConsumptionPointNumber(String value) {
		this.consumptionPointNumber = value;
	}

	public Integer getYearNumber() {
		return yearNumber;
	}

	public void setYearNumber(Integer value) {
		this.yearNumber = value;
	}

	public boolean isSetYearNumber() {
		return yearNumber != null;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String value) {
		this.productCode = value;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String value) {
		this.sizeCode = value;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String value) {
		this.finishingMethodCode = value;
	}

	public String getShowPlannedForPast() {
		return showPlannedForPast;
	}

	public void setShowPlannedForPast(String value) {
		this.showPlannedForPast = value;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	/**
	 * True for any non-null value, whatever its text.
	 */
	public boolean isSetLanguageCode() {
		return languageCode != null;
	}

}
