/*
 * Registry that JAXB looks up when a context is built from this package's name. It covers the root
 * request and its entry type, and each create method returns a fresh object with no shared state.
 */
package obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentRequest createRentalQtyAdjustmentRequest() {
		return new obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentRequest();
	}

	public obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentType createRentalQtyAdjustmentType() {
		return new obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentType();
	}

}
