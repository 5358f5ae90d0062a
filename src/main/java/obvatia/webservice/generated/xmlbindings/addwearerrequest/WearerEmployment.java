package obvatia.webservice.generated.xmlbindings.addwearerrequest;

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
 * JAXB binding of the web-service XML element WearerEmployment (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WearerEmployment")
public class WearerEmployment implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CardNumber")
	protected String cardNumber;
	@XmlElement(name = "SequenceNumber")
	protected Integer sequenceNumber;
	@XmlElement(name = "DistributionPointNumber")
	protected long distributionPointNumber;
	@XmlElement(name = "DepartmentNumber")
	protected long departmentNumber;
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
	@XmlElement(name = "DispenseCredit")
	protected Integer dispenseCredit;
	@XmlElement(name = "WearerInventory")
	protected List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory> wearerInventory;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String value) {
		this.cardNumber = value;
	}

	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Integer value) {
		this.sequenceNumber = value;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long value) {
		this.distributionPointNumber = value;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long value) {
		this.departmentNumber = value;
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

	public Integer getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(Integer value) {
		this.dispenseCredit = value;
	}

	public List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory> getWearerInventory() {
		if (wearerInventory == null) {
			wearerInventory = new ArrayList<>();
		}
		return wearerInventory;
	}

	public boolean isSetWearerInventory() {
		return wearerInventory != null && !wearerInventory.isEmpty();
	}

}
