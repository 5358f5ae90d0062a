/*
 * Gives JAXB and callers one place to get new, empty customer request objects: each create method
 * calls the matching no-argument constructor, for the top-level request, for CustomerType and for
 * four classes nested in CustomerType. The class keeps no state, so one instance can serve any
 * number of calls.
 */
package obvatia.webservice.generated.xmlbindings.customerrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.customerrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB may create the registry reflectively, so this public no-argument constructor has to
	 * stay.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerRequest createCustomerRequest() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerRequest();
	}

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType createCustomerType() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType();
	}

	/**
	 * The classes nested in CustomerType are created on their own, with no outer instance, and
	 * attached to a CustomerType afterwards.
	 */
	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerDelivery createCustomerTypeCustomerDelivery() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerDelivery();
	}

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLabelPriceType createCustomerTypeCustomerLabelPriceType() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLabelPriceType();
	}

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLockerPriceType createCustomerTypeCustomerLockerPriceType() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLockerPriceType();
	}

	public obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.PrepChargePriceType createCustomerTypePrepChargePriceType() {
		return new obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.PrepChargePriceType();
	}

}
