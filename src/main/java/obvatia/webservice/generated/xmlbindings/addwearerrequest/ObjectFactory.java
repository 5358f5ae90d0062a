/*
 * Returns a new, empty instance of each of the five add-wearer bindings on every call. Code that
 * builds a request can start from AddWearerRequest and fill in Wearer, WearerEmployment,
 * WearerInventory and Modification objects. The lists in the new objects stay null until their
 * getters first run.
 */
package obvatia.webservice.generated.xmlbindings.addwearerrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.addwearerrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.addwearerrequest.AddWearerRequest createAddWearerRequest() {
		return new obvatia.webservice.generated.xmlbindings.addwearerrequest.AddWearerRequest();
	}

	public obvatia.webservice.generated.xmlbindings.addwearerrequest.Modification createModification() {
		return new obvatia.webservice.generated.xmlbindings.addwearerrequest.Modification();
	}

	/**
	 * A new Wearer has customerNumber 0, since that field is a primitive long.
	 */
	public obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer createWearer() {
		return new obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer();
	}

	public obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment createWearerEmployment() {
		return new obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment();
	}

	public obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory createWearerInventory() {
		return new obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory();
	}

}
