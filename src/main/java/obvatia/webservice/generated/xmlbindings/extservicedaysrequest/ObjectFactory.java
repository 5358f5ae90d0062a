/*
 * Creates empty ExtServiceDaysRequest and ExtServiceDaysType objects for JAXB and callers; it
 * holds no state and every call returns a fresh instance.
 */
package obvatia.webservice.generated.xmlbindings.extservicedaysrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.extservicedaysrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Public no-argument constructor required for JAXB to instantiate the registry reflectively.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysRequest createExtServiceDaysRequest() {
		return new obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysRequest();
	}

	public obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysType createExtServiceDaysType() {
		return new obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysType();
	}

}
