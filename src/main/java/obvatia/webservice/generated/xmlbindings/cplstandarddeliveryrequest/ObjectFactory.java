/*
 * Each factory method returns a fresh instance with no fields set and no list created yet, so
 * callers fill it before marshalling.
 */
package obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.CPLStandardDeliveryRequest createCPLStandardDeliveryRequest() {
		return new obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.CPLStandardDeliveryRequest();
	}

	/**
	 * StandardDeliveryType has no root-element annotation, so instances made here belong in the
	 * CPLStandardDeliveryRequest list.
	 */
	public obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.StandardDeliveryType createStandardDeliveryType() {
		return new obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.StandardDeliveryType();
	}

}
