/*
 * Hands out new, empty CustomerIDType and CustomerResponse objects by their no-argument
 * constructors; a context for this package also brings in the request package's CustomerType,
 * which CustomerIDType refers to.
 */
package obvatia.webservice.generated.xmlbindings.customerresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.customerresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.customerresponse.CustomerIDType createCustomerIDType() {
		return new obvatia.webservice.generated.xmlbindings.customerresponse.CustomerIDType();
	}

	public obvatia.webservice.generated.xmlbindings.customerresponse.CustomerResponse createCustomerResponse() {
		return new obvatia.webservice.generated.xmlbindings.customerresponse.CustomerResponse();
	}

}
