/*
 * Each create method returns a new binding object with every field at its default and every list
 * still null, so no two calls share state.
 */
package obvatia.webservice.generated.xmlbindings.addwearerresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.addwearerresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.addwearerresponse.AddWearerResponse createAddWearerResponse() {
		return new obvatia.webservice.generated.xmlbindings.addwearerresponse.AddWearerResponse();
	}

	/**
	 * WearerEmployment has no root-element annotation, so objects made here go into the
	 * AddWearerResponse list rather than being marshalled alone.
	 */
	public obvatia.webservice.generated.xmlbindings.addwearerresponse.WearerEmployment createWearerEmployment() {
		return new obvatia.webservice.generated.xmlbindings.addwearerresponse.WearerEmployment();
	}

}
