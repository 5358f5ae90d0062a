/*
 * Describes one employee record carried inside EmployeeResponse. JAXB reads and writes the
 * seventeen annotated fields directly; the accessors only expose them to Java code. Numeric and
 * flag fields are primitives, so they are always marshalled and fall back to 0 or false when
 * missing. String and date fields are references that stay null and are left out of the XML when
 * unset.
 */
package obvatia.webservice.generated.xmlbindings.employeeresponse;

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
 * JAXB binding of the web-service XML element EmployeeType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeType")
public class EmployeeType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "PlantCode")
	protected String plantCode;
	/**
	 * Primitive long: an EmployeeNumber element missing from the XML yields 0, which cannot be
	 * told apart from a real 0 in this class.
	 */
	@XmlElement(name = "EmployeeNumber")
	protected long employeeNumber;
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "SearchName")
	protected String searchName;
	/**
	 * DateActive and DateInactive bind as XMLGregorianCalendar, which keeps the date and time
	 * parts the XML value carries, including a timezone offset when one is given.
	 */
	@XmlElement(name = "DateActive")
	protected XMLGregorianCalendar dateActive;
	@XmlElement(name = "DateInactive")
	protected XMLGregorianCalendar dateInactive;
	@XmlElement(name = "WorkSpot")
	protected String workSpot;
	@XmlElement(name = "EmployeeFunctionCode")
	protected String employeeFunctionCode;
	@XmlElement(name = "MobileDeviceCode")
	protected String mobileDeviceCode;
	/**
	 * Phone, mobile and fax numbers are held as long, so only digits fit. A value with a leading
	 * zero, such as 0301234, reads back as 301234 and is marshalled without the zero.
	 */
	@XmlElement(name = "PhoneNo")
	protected long phoneNo;
	@XmlElement(name = "MobileNo")
	protected long mobileNo;
	@XmlElement(name = "FaxNo")
	protected long faxNo;
	@XmlElement(name = "Email")
	protected String email;
	@XmlElement(name = "Remark")
	protected String remark;
	/**
	 * Primitive boolean: an absent ReliefDriver element reads as false.
	 */
	@XmlElement(name = "ReliefDriver")
	protected boolean reliefDriver;
	@XmlElement(name = "UserName")
	protected String userName;
	/**
	 * Lower-case s in Timestamp here, while EmployeeFunctionType binds TimeStamp; code that copies
	 * between the two types must map the names by hand.
	 */
	@XmlElement(name = "Timestamp")
	protected XMLGregorianCalendar timestamp;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String value) {
		this.plantCode = value;
	}

	/**
	 * Returns the primitive as stored, so 0 means either never set or sent as 0.
	 */
	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long value) {
		this.employeeNumber = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String value) {
		this.searchName = value;
	}

	/**
	 * Returns the stored calendar object itself, so changing it also changes this record.
	 */
	public XMLGregorianCalendar getDateActive() {
		return dateActive;
	}

	public void setDateActive(XMLGregorianCalendar value) {
		this.dateActive = value;
	}

	public XMLGregorianCalendar getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(XMLGregorianCalendar value) {
		this.dateInactive = value;
	}

	public String getWorkSpot() {
		return workSpot;
	}

	public void setWorkSpot(String value) {
		this.workSpot = value;
	}

	public String getEmployeeFunctionCode() {
		return employeeFunctionCode;
	}

	public void setEmployeeFunctionCode(String value) {
		this.employeeFunctionCode = value;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String value) {
		this.mobileDeviceCode = value;
	}

	/**
	 * Returns 0 for a number that was never set or was missing from the XML.
	 */
	public long getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(long value) {
		this.phoneNo = value;
	}

	public long getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(long value) {
		this.mobileNo = value;
	}

	public long getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(long value) {
		this.faxNo = value;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	/**
	 * Named with get rather than is; JAXB binds the field, so renaming this accessor leaves the
	 * XML unchanged.
	 */
	public boolean getReliefDriver() {
		return reliefDriver;
	}

	public void setReliefDriver(boolean value) {
		this.reliefDriver = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	/**
	 * Null when the Timestamp element was absent, because this field is a reference, not a
	 * primitive.
	 */
	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(XMLGregorianCalendar value) {
		this.timestamp = value;
	}

}
