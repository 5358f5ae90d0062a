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
@XmlType(name = "Wearer")
public class Wearer implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	@XmlElement(name = "WearerNumber")
	protected Long wearerNumber;
	@XmlElement(name = "FullName")
	protected String fullName;
	@XmlElement(name = "SearchName")
	protected String searchName;
	@XmlElement(name = "EmblemName")
	protected String emblemName;
	@XmlElement(name = "FirstName")
	protected String firstName;
	@XmlElement(name = "CustomerEmployeeNumber")
	protected String customerEmployeeNumber;
	@XmlElement(name = "DummyForPool")
	protected Boolean dummyForPool;
	@XmlElement(name = "Remark")
	protected String remark;
	@XmlElement(name = "Gender")
	protected String gender;
	@XmlElement(name = "DateActive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateActive;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String value) {
		this.searchName = value;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String value) {
		this.emblemName = value;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String value) {
		this.customerEmployeeNumber = value;
	}

	public Boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(Boolean value) {
		this.dummyForPool = value;
	}

	public boolean isSetDummyForPool() {
		return dummyForPool != null;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String value) {
		this.gender = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateActive() {
		return dateActive;
	}

	public void setDateActive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateActive = value;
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

	public List<obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment> getWearerEmployment() {
		if (wearerEmployment == null) {
			wearerEmployment = new ArrayList<>();
		}
		return wearerEmployment;
	}

	public boolean isSetWearerEmployment() {
		return wearerEmployment != null && !wearerEmployment.isEmpty();
	}

}
