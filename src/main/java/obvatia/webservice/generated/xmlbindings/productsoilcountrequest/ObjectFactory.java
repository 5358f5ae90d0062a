/*
 * Lets JAXB find this package's bound types when a context is built from the package name, and
 * gives callers a way to create empty objects. Each create method returns a new instance with
 * unset fields and no shared state.
 */
package obvatia.webservice.generated.xmlbindings.productsoilcountrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.productsoilcountrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountRequest createProductSoilCountRequest() {
		return new obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountRequest();
	}

	public obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountType createProductSoilCountType() {
		return new obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountType();
	}

}
