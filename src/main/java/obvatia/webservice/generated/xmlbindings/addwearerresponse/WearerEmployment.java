/*
 * Maps one WearerEmployment entry of the add-wearer response: three long values and a repeated
 * list of longs. It has no root-element annotation, so JAXB handles it only as a child inside
 * AddWearerResponse, not as a document of its own.
 */
package obvatia.webservice.generated.xmlbindings.addwearerresponse;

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

	/**
	 * All three primitive long fields read as 0 when their elements are absent, and every marshal
	 * writes them.
	 */
	@XmlElement(name = "WearerEmploymentID")
	protected long wearerEmploymentID;
	@XmlElement(name = "WorkOrderID")
	protected long workOrderID;
	@XmlElement(name = "WorkOrderNumber")
	protected long workOrderNumber;
	/**
	 * Each list entry becomes one repeated WearerInventoryID element. An empty or null list writes
	 * none.
	 */
	@XmlElement(name = "WearerInventoryID")
	protected List<Long> wearerInventoryID;

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	public void setWearerEmploymentID(long value) {
		this.wearerEmploymentID = value;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long value) {
		this.workOrderID = value;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long value) {
		this.workOrderNumber = value;
	}

	/**
	 * Creates the list lazily, so callers never see null and can add ids directly to the returned
	 * list.
	 */
	public List<Long> getWearerInventoryID() {
		if (wearerInventoryID == null) {
			wearerInventoryID = new ArrayList<>();
		}
		return wearerInventoryID;
	}

	public boolean isSetWearerInventoryID() {
		return wearerInventoryID != null && !wearerInventoryID.isEmpty();
	}

}
