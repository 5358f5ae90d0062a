/*
 * Creates empty InactivateCustomerRequest and InactivateCustomerType objects for JAXB and callers;
 * it holds no state and every call returns a new object.
 */
package obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Public no-argument constructor needed for JAXB to instantiate the registry through
	 * reflection.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerRequest createInactivateCustomerRequest() {
		return new obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerRequest();
	}

	public obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType createInactivateCustomerType() {
		return new obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType();
	}

}
