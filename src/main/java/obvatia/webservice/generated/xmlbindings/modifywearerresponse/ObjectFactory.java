package obvatia.webservice.generated.xmlbindings.modifywearerresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.modifywearerresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Returns a new response whose list is created on the first getWearerEmployment call.
	 */
	public obvatia.webservice.generated.xmlbindings.modifywearerresponse.ModifyWearerResponse createModifyWearerResponse() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerresponse.ModifyWearerResponse();
	}

}
