/*
 * Describes one change for a customer's wearer: the customer and wearer numbers, a sequence
 * number, an optional flag code with free text and flag action, and a list of product and size
 * changes, each with its own modifications. Instances sit in the request's list and hold
 * ModificationChange objects in their own lazily created list.
 */
package obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest;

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
 * JAXB binding of the web-service XML element WearerInventoryModificationChangeType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WearerInventoryModificationChangeType")
public class WearerInventoryModificationChangeType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustomerNumber")
	protected String customerNumber;
	@XmlElement(name = "WearerNumber")
	protected String wearerNumber;
	/**
	 * Primitive, so it is always written, as 0 when never set, and a missing element also reads
	 * back as 0; no isSet method can tell those cases apart.
	 */
	@XmlElement(name = "SequenceNumber")
	protected int sequenceNumber;
	@XmlElement(name = "FlagCode")
	protected String flagCode;
	@XmlElement(name = "FreeText")
	protected String freeText;
	@XmlElement(name = "FlagAction")
	protected String flagAction;
	@XmlElement(name = "ModificationChange")
	protected List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.ModificationChange> modificationChange;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String value) {
		this.customerNumber = value;
	}

	public String getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(String value) {
		this.wearerNumber = value;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int value) {
		this.sequenceNumber = value;
	}

	public String getFlagCode() {
		return flagCode;
	}

	public void setFlagCode(String value) {
		this.flagCode = value;
	}

	/**
	 * Null alone means unset, and the same holds for isSetFlagAction below; customer number,
	 * wearer number and free text have no such check.
	 */
	public boolean isSetFlagCode() {
		return flagCode != null;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String value) {
		this.freeText = value;
	}

	public String getFlagAction() {
		return flagAction;
	}

	public void setFlagAction(String value) {
		this.flagAction = value;
	}

	public boolean isSetFlagAction() {
		return flagAction != null;
	}

	/**
	 * Lazily created and then shared, so callers add ModificationChange items straight to the
	 * returned list.
	 */
	public List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.ModificationChange> getModificationChange() {
		if (modificationChange == null) {
			modificationChange = new ArrayList<>();
		}
		return modificationChange;
	}

	/**
	 * False when the list is null or empty.
	 */
	public boolean isSetModificationChange() {
		return modificationChange != null && !modificationChange.isEmpty();
	}

}
