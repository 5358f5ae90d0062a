/*
 * Holds the options of a work order request. The flags and the delivery source use wrapper types,
 * so a field left null stays out of the XML and an absent element reads back as null. The date
 * needed is a DateTimeStamp from the shared generic types package and is nested as its own
 * element.
 */
package obvatia.webservice.generated.xmlbindings.workorderrequesttype;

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
 * JAXB binding of the web-service XML element WorkOrderRequestType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkOrderRequestType")
public class WorkOrderRequestType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "AllowPhasedDelivery")
	protected Boolean allowPhasedDelivery;
	@XmlElement(name = "CustomerOwned")
	protected Boolean customerOwned;
	@XmlElement(name = "DateNeeded")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateNeeded;
	@XmlElement(name = "ReasonCode")
	protected String reasonCode;
	@XmlElement(name = "ReferenceNumber")
	protected String referenceNumber;
	@XmlElement(name = "Remark")
	protected String remark;
	/**
	 * Long rather than long, so an unset value can be told apart from 0 through isSetDeliverFrom.
	 */
	@XmlElement(name = "DeliverFrom")
	protected Long deliverFrom;

	/**
	 * Returns a Boolean that can be null; assigning it to a boolean throws NullPointerException,
	 * so check isSetAllowPhasedDelivery first.
	 */
	public Boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(Boolean value) {
		this.allowPhasedDelivery = value;
	}

	public boolean isSetAllowPhasedDelivery() {
		return allowPhasedDelivery != null;
	}

	/**
	 * Also nullable, but with no isSet method, so callers compare it to null themselves.
	 */
	public Boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(Boolean value) {
		this.customerOwned = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateNeeded() {
		return dateNeeded;
	}

	public void setDateNeeded(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateNeeded = value;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String value) {
		this.reasonCode = value;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String value) {
		this.referenceNumber = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public Long getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(Long value) {
		this.deliverFrom = value;
	}

	/**
	 * True only for a non-null value; 0 counts as set.
	 */
	public boolean isSetDeliverFrom() {
		return deliverFrom != null;
	}

}
