/*
 * Root element of a special-charge request for one customer: it names the customer by number,
 * gives a charge code and attaches one CustomerSpecialChargeType holding a fixed or a percentage
 * charge. JAXB maps the three fields directly, so the accessors serve only Java code.
 */
package obvatia.webservice.generated.xmlbindings.customerspecialchargerequest;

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
 * JAXB binding of the web-service XML element CustomerSpecialChargeRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerSpecialChargeRequest")
@XmlRootElement(name = "CustomerSpecialChargeRequest")
public class CustomerSpecialChargeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long: always written, as 0 if never set, and XML that lacks CustomerNumber reads
	 * back as 0 rather than failing.
	 */
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	@XmlElement(name = "CustomerSpecialCharge")
	protected obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType customerSpecialCharge;
	/**
	 * Free text; nothing here checks it against the charge type attached.
	 */
	@XmlElement(name = "SpecialChargeCode")
	protected String specialChargeCode;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType getCustomerSpecialCharge() {
		return customerSpecialCharge;
	}

	public void setCustomerSpecialCharge(obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType value) {
		this.customerSpecialCharge = value;
	}

	public String getSpecialChargeCode() {
		return specialChargeCode;
	}

	public void setSpecialChargeCode(String value) {
		this.specialChargeCode = value;
	}

}
