/*
 * Root element carrying the list of CustomerIDType entries, so it can be marshalled or
 * unmarshalled on its own.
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
 * JAXB binding of the web-service XML element CustomerResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerResponse")
@XmlRootElement(name = "CustomerResponse")
public class CustomerResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustomerID")
	protected List<obvatia.webservice.generated.xmlbindings.customerresponse.CustomerIDType> customerID;

	/**
	 * Creates the list on first call and returns the live list; there is no setter, so callers add
	 * entries through it.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerresponse.CustomerIDType> getCustomerID() {
		if (customerID == null) {
			customerID = new ArrayList<>();
		}
		return customerID;
	}

	/**
	 * False both for a list never created and for an empty one, e.g. right after getCustomerID()
	 * on a new object.
	 */
	public boolean isSetCustomerID() {
		return customerID != null && !customerID.isEmpty();
	}

}
