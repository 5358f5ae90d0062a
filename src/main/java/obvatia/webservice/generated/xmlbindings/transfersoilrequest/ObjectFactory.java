/*
 * Factory for the two transfer-soil binding classes. Each create method returns a new instance
 * with Java default field values, so a new TransferSoilType has every ID at 0 and its counts and
 * time null.
 */
package obvatia.webservice.generated.xmlbindings.transfersoilrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.transfersoilrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilRequest createTransferSoilRequest() {
		return new obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilRequest();
	}

	public obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilType createTransferSoilType() {
		return new obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilType();
	}

}
