package obvatia.webservice.generated.xmlbindings.workorderrequesttype;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.workorderrequesttype") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType createWorkOrderRequestType() {
		return new obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType();
	}

}
