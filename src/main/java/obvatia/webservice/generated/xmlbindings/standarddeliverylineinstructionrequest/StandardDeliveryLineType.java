/*
 * Holds one standard delivery line for an instruction request: the
 * product-list-per-distribution-point reference, a delivery scheme code, an activation date stamp,
 * a season code, a string ID and an InstructionsType with per-day amounts. Unlike the
 * delivery-stop variant, it has no isSet methods, so presence is checked by comparing getters with
 * null. Field access means JAXB binds the fields directly and leaves null fields out of the
 * output.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element StandardDeliveryLineType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardDeliveryLineType")
public class StandardDeliveryLineType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ProductListPerDistributionPoint")
	protected obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType productListPerDistributionPoint;
	@XmlElement(name = "DeliverySchemeCode")
	protected String deliverySchemeCode;
	@XmlElement(name = "DateActive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateActive;
	@XmlElement(name = "SeasonCode")
	protected String seasonCode;
	/**
	 * The ID is a String here, while the delivery-stop variant uses Long; an ID read from one must
	 * be converted before it is set on the other.
	 */
	@XmlElement(name = "StandarddeliverylineID")
	protected String standarddeliverylineID;
	/**
	 * Set as a whole object; to add day amounts, get or create an InstructionsType and fill its
	 * list through getDayAmount.
	 */
	@XmlElement(name = "Instructions")
	protected obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType instructions;

	public obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType value) {
		this.productListPerDistributionPoint = value;
	}

	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}

	public void setDeliverySchemeCode(String value) {
		this.deliverySchemeCode = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateActive() {
		return dateActive;
	}

	public void setDateActive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateActive = value;
	}

	public String getSeasonCode() {
		return seasonCode;
	}

	public void setSeasonCode(String value) {
		this.seasonCode = value;
	}

	public String getStandarddeliverylineID() {
		return standarddeliverylineID;
	}

	public void setStandarddeliverylineID(String value) {
		this.standarddeliverylineID = value;
	}

	/**
	 * Returns null until an instructions object is set or unmarshalled; unlike the list getters,
	 * it does not create one.
	 */
	public obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType getInstructions() {
		return instructions;
	}

	public void setInstructions(obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType value) {
		this.instructions = value;
	}

}
