/*
 * Maps a root CustomerRequest element that wraps a repeated list of CustomerType records. Callers
 * fill it through the live list from getCustomer before marshalling, and each record becomes one
 * Customer element.
 */
package obvatia.webservice.generated.xmlbindings.customerrequest;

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
 * JAXB binding of the web-service XML element CustomerRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerRequest")
@XmlRootElement(name = "CustomerRequest")
public class CustomerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Customer")
	protected List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType> customer;

	/**
	 * Builds the list on first call, so callers never get null. The field itself stays null until
	 * then, and isSetCustomer also treats that as unset.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType> getCustomer() {
		if (customer == null) {
			customer = new ArrayList<>();
		}
		return customer;
	}

	public boolean isSetCustomer() {
		return customer != null && !customer.isEmpty();
	}

}
