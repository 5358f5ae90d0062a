/*
 * Creates empty instances of the special-charge request, its charge type and the two charge
 * variants nested in that type, each by its no-argument constructor. The objects come back
 * unlinked: a caller builds a FixedCharge or PercentageCharge, sets it on a
 * CustomerSpecialChargeType and sets that on the request.
 */
package obvatia.webservice.generated.xmlbindings.customerspecialchargerequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.customerspecialchargerequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeRequest createCustomerSpecialChargeRequest() {
		return new obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeRequest();
	}

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType createCustomerSpecialChargeType() {
		return new obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType();
	}

	/**
	 * Nested static classes need no outer instance, so a FixedCharge can be made on its own and
	 * attached later.
	 */
	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.FixedCharge createCustomerSpecialChargeTypeFixedCharge() {
		return new obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.FixedCharge();
	}

	public obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.PercentageCharge createCustomerSpecialChargeTypePercentageCharge() {
		return new obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeType.PercentageCharge();
	}

}
