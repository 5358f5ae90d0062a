package obvatia.webservice.generated.xmlbindings.absserviceheader;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.absserviceheader") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Returns a new, empty header; every field is null until set.
	 */
	public obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader createABSServiceHeader() {
		return new obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader();
	}

}
