/*
 * Declares the employment fields that several wearer bindings share, as protected fields with
 * plain accessors, so subclasses inherit both the data and its XML mapping. As an XmlTransient
 * class it has no XML type of its own, and the declaration order here does not decide the output
 * order. For example, WearerEmployment's propOrder writes CardNumber before SequenceNumber. All
 * fields are nullable objects that stay null when their element is absent.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The data of a wearer employment that the WearerEmployment element of AddWearerRequest and the AddWearerEmployment
 * and ModifyWearerEmployment elements of ModifyWearerRequest share. Not an XML type of its own: its elements belong
 * to the element of the subclass, in the order that the subclass gives.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class WearerEmploymentDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer rather than int, so a missing SequenceNumber stays null instead of reading as 0;
	 * unboxing it without a null check throws NullPointerException.
	 */
	@XmlElement(name = "SequenceNumber")
	protected Integer sequenceNumber;
	@XmlElement(name = "DeliveryPoint")
	protected String deliveryPoint;
	@XmlElement(name = "WearerFunctionCode")
	protected String wearerFunctionCode;
	@XmlElement(name = "Locker")
	protected String locker;
	@XmlElement(name = "Bank")
	protected String bank;
	@XmlElement(name = "GarmentDispenserCode")
	protected String garmentDispenserCode;
	@XmlElement(name = "CardNumber")
	protected String cardNumber;
	/**
	 * Also boxed. This DispenseCredit is separate from the DispenseCredit of each WearerInventory.
	 */
	@XmlElement(name = "DispenseCredit")
	protected Integer dispenseCredit;

	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Integer value) {
		this.sequenceNumber = value;
	}

	public String getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(String value) {
		this.deliveryPoint = value;
	}

	public String getWearerFunctionCode() {
		return wearerFunctionCode;
	}

	public void setWearerFunctionCode(String value) {
		this.wearerFunctionCode = value;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String value) {
		this.locker = value;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String value) {
		this.bank = value;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String value) {
		this.garmentDispenserCode = value;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String value) {
		this.cardNumber = value;
	}

	public Integer getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(Integer value) {
		this.dispenseCredit = value;
	}

}
