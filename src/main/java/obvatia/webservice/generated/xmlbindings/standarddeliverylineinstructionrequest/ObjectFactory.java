/*
 * Factory for the four binding classes of the instruction package. Each create method returns a
 * new instance whose fields hold Java defaults, and lists are created only when their getters are
 * first called.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * A new DayAmountType starts with day number and amount both at 0.
	 */
	public obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.DayAmountType createDayAmountType() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.DayAmountType();
	}

	public obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType createInstructionsType() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType();
	}

	public obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineInstructionRequest createStandardDeliveryLineInstructionRequest() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineInstructionRequest();
	}

	/**
	 * Returns this package's StandardDeliveryLineType, which has a String ID and an Instructions
	 * field, not the Long-ID class of the delivery-stop package.
	 */
	public obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineType createStandardDeliveryLineType() {
		return new obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineType();
	}

}
