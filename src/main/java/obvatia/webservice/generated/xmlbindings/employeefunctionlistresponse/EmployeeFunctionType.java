/*
 * Holds one employee function entry as JAXB maps it to and from XML. With field access, JAXB reads
 * and writes the five annotated fields directly, so the getters and setters serve only Java
 * callers. The class has no @XmlRootElement, so it is marshalled only when nested inside another
 * element.
 */
package obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse;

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
 * JAXB binding of the web-service XML element EmployeeFunctionType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeFunctionType")
public class EmployeeFunctionType implements Serializable {

	/**
	 * Fixed serialization version, so Java serialization does not derive one from the class shape
	 * and reject streams after a compatible field change.
	 */
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Description")
	protected String description;
	/**
	 * Primitive boolean: a missing Active element unmarshals as false, and marshalling always
	 * writes the element because it cannot be null.
	 */
	@XmlElement(name = "Active")
	protected boolean active;
	@XmlElement(name = "UserName")
	protected String userName;
	/**
	 * The XML element is named TimeStamp with a capital S, unlike the Timestamp element of
	 * EmployeeType; element names must match the XML exactly.
	 */
	@XmlElement(name = "TimeStamp")
	protected XMLGregorianCalendar timeStamp;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Uses the get prefix for a boolean. JAXB binds the field, not this accessor, so the name has
	 * no effect on the XML.
	 */
	public boolean getActive() {
		return active;
	}

	public void setActive(boolean value) {
		this.active = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public XMLGregorianCalendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(XMLGregorianCalendar value) {
		this.timeStamp = value;
	}

}
