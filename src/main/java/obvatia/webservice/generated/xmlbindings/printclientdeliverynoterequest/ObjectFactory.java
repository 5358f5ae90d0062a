package obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB learns this package's bound classes from these create methods, so a new binding class
	 * needs one here.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest.PrintClientDeliveryNoteRequest createPrintClientDeliveryNoteRequest() {
		return new obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest.PrintClientDeliveryNoteRequest();
	}

}
