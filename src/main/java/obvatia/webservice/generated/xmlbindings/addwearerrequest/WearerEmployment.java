/*
 * Binds one WearerEmployment element of an add-wearer request. To the fields inherited from
 * WearerEmploymentDetails it adds distribution point and department numbers and a list of
 * inventory entries. Its propOrder interleaves the two sets: CardNumber and SequenceNumber, then
 * the two numbers declared here, then the rest of the inherited fields, and finally
 * WearerInventory. The inventory list is created lazily by its getter and has no setter.
 */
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
@XmlType(name = "WearerEmployment", propOrder = { "cardNumber", "sequenceNumber", "distributionPointNumber", "departmentNumber", "deliveryPoint",
		"wearerFunctionCode", "locker", "bank", "garmentDispenserCode", "dispenseCredit", "wearerInventory" })
public class WearerEmployment extends obvatia.webservice.generated.xmlbindings.abswebgenerictypes.WearerEmploymentDetails {

	private static final long serialVersionUID = 1L;

	// A primitive long, like DepartmentNumber, so both elements are always written, as 0 when
	// never set.
	@XmlElement(name = "DistributionPointNumber")
	protected long distributionPointNumber;
	@XmlElement(name = "DepartmentNumber")
	protected long departmentNumber;
	@XmlElement(name = "WearerInventory")
	protected List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory> wearerInventory;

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

	public List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory> getWearerInventory() {
		if (wearerInventory == null) {
			wearerInventory = new ArrayList<>();
		}
		return wearerInventory;
	}

	// An empty list counts as not set, the same as a list that was never created.
	public boolean isSetWearerInventory() {
		return wearerInventory != null && !wearerInventory.isEmpty();
	}

}
