/*
 * Supplies new, empty service-days request objects, the root CustomerServiceDaysRequest and its
 * CustomerServiceDaysType, each by its no-argument constructor; callers link the two with
 * setCustomerServiceDays, since neither method connects them.
 */
package obvatia.webservice.generated.xmlbindings.customerservicedaysrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.customerservicedaysrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB needs this public no-argument constructor.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysRequest createCustomerServiceDaysRequest() {
		return new obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysRequest();
	}

	public obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysType createCustomerServiceDaysType() {
		return new obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysType();
	}

}
