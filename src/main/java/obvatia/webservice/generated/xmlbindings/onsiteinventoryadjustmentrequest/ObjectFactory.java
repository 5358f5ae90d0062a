/*
 * Supplies new, empty instances of the adjustment request and of the per-item adjustment it holds,
 * and registers both classes with JAXB.
 */
package obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentRequest createOnSiteInventoryAdjustmentRequest() {
		return new obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentRequest();
	}

	/**
	 * The returned type has no root annotation, so it marshals only inside a request list or
	 * wrapped in a JAXBElement.
	 */
	public obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentType createOnSiteInventoryAdjustmentType() {
		return new obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentType();
	}

}
