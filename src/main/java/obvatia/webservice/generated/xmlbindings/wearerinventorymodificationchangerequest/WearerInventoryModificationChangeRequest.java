/*
 * Top-level request whose only content is a list of change entries, each written as a
 * WearerInventoryModificationChange element in list order. Build it by calling
 * getWearerInventoryModificationChange and adding WearerInventoryModificationChangeType objects to
 * the returned list; there is no setter to swap the list.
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
 * JAXB binding of the web-service XML element WearerInventoryModificationChangeRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WearerInventoryModificationChangeRequest")
@XmlRootElement(name = "WearerInventoryModificationChangeRequest")
public class WearerInventoryModificationChangeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "WearerInventoryModificationChange")
	protected List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeType> wearerInventoryModificationChange;

	/**
	 * Creates the list on the first call and returns that same instance afterwards, so additions
	 * persist on this object.
	 */
	public List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeType> getWearerInventoryModificationChange() {
		if (wearerInventoryModificationChange == null) {
			wearerInventoryModificationChange = new ArrayList<>();
		}
		return wearerInventoryModificationChange;
	}

	/**
	 * Reports false for an untouched object and for one whose list was read but left empty.
	 */
	public boolean isSetWearerInventoryModificationChange() {
		return wearerInventoryModificationChange != null && !wearerInventoryModificationChange.isEmpty();
	}

}
