/*
 * Describes one customer to inactivate: the customer number, the date inactive, lost reason and
 * competitor codes, a flag start date and two optional flags. Every field is a reference type, so
 * each may be null, and JAXB omits null fields from the marshalled XML.
 */
package obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest;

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
 * JAXB binding of the web-service XML element InactivateCustomerType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InactivateCustomerType")
public class InactivateCustomerType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustomerNumber")
	protected String customerNumber;
	/**
	 * Both dates here use the shared DateTimeStamp type from abswebgenerictypes.
	 */
	@XmlElement(name = "DateInactive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateInactive;
	@XmlElement(name = "LostReasonCode")
	protected String lostReasonCode;
	@XmlElement(name = "LostCompetitorCode")
	protected String lostCompetitorCode;
	@XmlElement(name = "FlagStartDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp flagStartDate;
	/**
	 * The two flags are nullable Boolean: null means the element was absent, which differs from an
	 * explicit false.
	 */
	@XmlElement(name = "FlagItems")
	protected Boolean flagItems;
	@XmlElement(name = "InactivateWearers")
	protected Boolean inactivateWearers;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String value) {
		this.customerNumber = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateInactive = value;
	}

	public String getLostReasonCode() {
		return lostReasonCode;
	}

	public void setLostReasonCode(String value) {
		this.lostReasonCode = value;
	}

	public String getLostCompetitorCode() {
		return lostCompetitorCode;
	}

	public void setLostCompetitorCode(String value) {
		this.lostCompetitorCode = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.flagStartDate = value;
	}

	/**
	 * Returns the Boolean as stored, null included. Unboxing the result into a boolean throws
	 * NullPointerException when FlagItems was absent, so check isSetFlagItems first.
	 */
	public Boolean isFlagItems() {
		return flagItems;
	}

	public void setFlagItems(Boolean value) {
		this.flagItems = value;
	}

	/**
	 * True only when FlagItems holds a value, whether true or false.
	 */
	public boolean isSetFlagItems() {
		return flagItems != null;
	}

	/**
	 * This flag has no isSet companion, so callers test the returned Boolean for null themselves
	 * before unboxing.
	 */
	public Boolean isInactivateWearers() {
		return inactivateWearers;
	}

	public void setInactivateWearers(Boolean value) {
		this.inactivateWearers = value;
	}

}
