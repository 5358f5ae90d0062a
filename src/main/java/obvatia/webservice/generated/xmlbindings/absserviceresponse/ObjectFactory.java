package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.absserviceresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Returns a new, empty response; every field is null until set.
	 */
	public obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse createABSServiceResponse() {
		return new obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse();
	}

}
