/*
 * Pairs a customer record of the request package's CustomerType with a numeric customer ID, as one
 * entry of a customer response. Access is by field, so JAXB fills and writes the two fields
 * directly and the accessors serve only Java callers.
 */
package obvatia.webservice.generated.xmlbindings.customerresponse;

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
 * JAXB binding of the web-service XML element CustomerIDType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerIDType")
public class CustomerIDType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Customer")
	protected obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType customer;
	/**
	 * A primitive long is always written, as 0 when never set, and a missing CustomerID element
	 * also leaves 0, so 0 cannot be told apart from absent.
	 */
	@XmlElement(name = "CustomerID")
	protected long customerID;

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType value) {
		this.customer = value;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long value) {
		this.customerID = value;
	}

}
