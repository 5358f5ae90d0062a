/*
 * Creates empty GeneralPriceListRequest and GeneralPriceListType objects for JAXB and callers; it
 * keeps no state, so each call returns an independent instance.
 */
package obvatia.webservice.generated.xmlbindings.generalpricelistrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.generalpricelistrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Public no-argument constructor so JAXB can create the registry reflectively.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListRequest createGeneralPriceListRequest() {
		return new obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListRequest();
	}

	public obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListType createGeneralPriceListType() {
		return new obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListType();
	}

}
