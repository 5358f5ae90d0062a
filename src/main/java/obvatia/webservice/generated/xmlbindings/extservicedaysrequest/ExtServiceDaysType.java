/*
 * Holds the criteria of an external service days request: a from date, a to date, a customer
 * number, a delivery point code and a language code. Every field is a reference, so any of them
 * may be null and is then left out of the marshalled XML. The class itself does not check that the
 * dates are present or in order.
 */
package obvatia.webservice.generated.xmlbindings.extservicedaysrequest;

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
 * JAXB binding of the web-service XML element ExtServiceDaysType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtServiceDaysType")
public class ExtServiceDaysType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both dates use the shared DateTimeStamp type from the abswebgenerictypes package rather than
	 * XMLGregorianCalendar, so their XML form is defined by that type.
	 */
	@XmlElement(name = "FromDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp fromDate;
	@XmlElement(name = "ToDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp toDate;
	/**
	 * Customer number is a string here, unlike the long customer number in ModifyWearerRequest, so
	 * a value such as 00123 keeps its leading zeros.
	 */
	@XmlElement(name = "CustomerNumber")
	protected String customerNumber;
	@XmlElement(name = "DeliveryPointCode")
	protected String deliveryPointCode;
	/**
	 * Optional; isSetLanguageCode reports whether it was given.
	 */
	@XmlElement(name = "LanguageCode")
	protected String languageCode;

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getFromDate() {
		return fromDate;
	}

	public void setFromDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.fromDate = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getToDate() {
		return toDate;
	}

	public void setToDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.toDate = value;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String value) {
		this.customerNumber = value;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String value) {
		this.deliveryPointCode = value;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	/**
	 * Only the language code has a presence check. For the other fields, callers compare the
	 * getter result with null.
	 */
	public boolean isSetLanguageCode() {
		return languageCode != null;
	}

}
