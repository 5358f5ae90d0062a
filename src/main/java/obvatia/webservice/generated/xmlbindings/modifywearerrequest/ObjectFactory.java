/*
 * Hands out new, empty instances of the five wearer-modification request bindings, one method per
 * class, and as a JAXB registry also tells a context which classes belong to this package.
 */
package obvatia.webservice.generated.xmlbindings.modifywearerrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.modifywearerrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Holds no state, so any instance serves as well as another and one can be shared freely.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each create method returns a fresh object with every field unset; nothing is cached or
	 * reused between calls.
	 */
	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment createAddWearerEmployment() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment();
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment createDeleteWearerEmployment() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment();
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer createModifyWearer() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer();
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment createModifyWearerEmployment() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment();
	}

	public obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerRequest createModifyWearerRequest() {
		return new obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerRequest();
	}

}
