/*
 * Returns a fresh, empty AddressType or DateTimeStamp on each call. WearerDetails and
 * WearerEmploymentDetails have no factory method here because they are abstract and transient to
 * JAXB, and are reached only through their subclasses.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.abswebgenerictypes") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType createAddressType() {
		return new obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType();
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp createDateTimeStamp() {
		return new obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp();
	}

}
