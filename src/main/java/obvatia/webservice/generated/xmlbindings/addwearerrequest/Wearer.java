/*
 * Binds the Wearer element of an add-wearer request. To the personal fields inherited from
 * WearerDetails it adds customer and wearer numbers, an inactive date, a work-order request and a
 * list of employments. The propOrder merges both sets into one element sequence: it starts with
 * CustomerNumber and WearerNumber, places DateInactive right after the inherited DateActive, and
 * ends with the employments. Optional values are nullable objects with isSet checks, and the list
 * is created lazily by its getter.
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
 * JAXB binding of the web-service XML element Wearer (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Wearer", propOrder = { "customerNumber", "wearerNumber", "fullName", "searchName", "emblemName", "firstName",
		"customerEmployeeNumber", "dummyForPool", "remark", "gender", "dateActive", "dateInactive", "workOrderRequest", "wearerEmployment" })
public class Wearer extends obvatia.webservice.generated.xmlbindings.abswebgenerictypes.WearerDetails {

	private static final long serialVersionUID = 1L;

	// A primitive long, so CustomerNumber is always written; if never set, it goes out as 0.
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	@XmlElement(name = "WearerNumber")
	protected Long wearerNumber;
	@XmlElement(name = "DateInactive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateInactive;
	@XmlElement(name = "WorkOrderRequest")
	protected obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType workOrderRequest;
	@XmlElement(name = "WearerEmployment")
	protected List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment> wearerEmployment;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public Long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(Long value) {
		this.wearerNumber = value;
	}

	public boolean isSetWearerNumber() {
		return wearerNumber != null;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateInactive = value;
	}

	public obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType getWorkOrderRequest() {
		return workOrderRequest;
	}

	public void setWorkOrderRequest(obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType value) {
		this.workOrderRequest = value;
	}

	// Returns the live list, created empty on the first call; add employments to it directly,
	// since there is no setter.
	public List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment> getWearerEmployment() {
		if (wearerEmployment == null) {
			wearerEmployment = new ArrayList<>();
		}
		return wearerEmployment;
	}

	// False both when the list was never created and when it is empty, so merely calling the
	// getter does not change the answer.
	public boolean isSetWearerEmployment() {
		return wearerEmployment != null && !wearerEmployment.isEmpty();
	}

}
