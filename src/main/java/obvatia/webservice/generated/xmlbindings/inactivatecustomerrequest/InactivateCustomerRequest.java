/*
 * Root element of a request listing any number of customers to inactivate. Each
 * InactivateCustomerType marshals as its own repeated InactivateCustomer element under the root,
 * without a wrapper element. The getter and the isSet check share the single list field.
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
 * JAXB binding of the web-service XML element InactivateCustomerRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InactivateCustomerRequest")
@XmlRootElement(name = "InactivateCustomerRequest")
public class InactivateCustomerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the getter first runs or unmarshalling fills it.
	 */
	@XmlElement(name = "InactivateCustomer")
	protected List<obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType> inactivateCustomer;

	/**
	 * Creates the list on first call and returns the live list; callers add entries directly
	 * because no setter exists.
	 */
	public List<obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType> getInactivateCustomer() {
		if (inactivateCustomer == null) {
			inactivateCustomer = new ArrayList<>();
		}
		return inactivateCustomer;
	}

	/**
	 * Returns false for a null list and for an empty one, so a request with no customers reports
	 * the list as unset.
	 */
	public boolean isSetInactivateCustomer() {
		return inactivateCustomer != null && !inactivateCustomer.isEmpty();
	}

}
