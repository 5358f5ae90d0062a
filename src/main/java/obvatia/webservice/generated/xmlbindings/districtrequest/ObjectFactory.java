package obvatia.webservice.generated.xmlbindings.districtrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.districtrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The public no-argument constructor lets JAXB instantiate this registry reflectively.
	 */
	public ObjectFactory() {
	}

	/**
	 * Returns a new instance with a null code.
	 */
	public obvatia.webservice.generated.xmlbindings.districtrequest.DistrictRequest createDistrictRequest() {
		return new obvatia.webservice.generated.xmlbindings.districtrequest.DistrictRequest();
	}

}
