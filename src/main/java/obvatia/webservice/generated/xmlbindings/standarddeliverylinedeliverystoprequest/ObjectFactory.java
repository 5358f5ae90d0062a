/*
 * Factory for the three binding classes of the delivery-stop package. Each create method returns a
 * new instance with null references and a false stop-rent flag, and the request has no
 * delivery-stop list until one is requested.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.DeliveryStopType createDeliveryStopType() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.DeliveryStopType();
	}

	public obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineDeliveryStopRequest createStandardDeliveryLineDeliveryStopRequest() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineDeliveryStopRequest();
	}

	/**
	 * Creates this package's StandardDeliveryLineType, which has a Long ID; the instruction
	 * package has its own class of the same name.
	 */
	public obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType createStandardDeliveryLineType() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType();
	}

}
