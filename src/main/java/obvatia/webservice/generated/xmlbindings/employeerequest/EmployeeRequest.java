/*
 * Carries the plant code and optional employee number of an employee request as a JAXB root
 * element, so it can be marshalled or unmarshalled as a whole XML document. The number is held as
 * a nullable Long so that an absent element can still be told apart from zero.
 */
package obvatia.webservice.generated.xmlbindings.employeerequest;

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
 * JAXB binding of the web-service XML element EmployeeRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeRequest")
@XmlRootElement(name = "EmployeeRequest")
public class EmployeeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "PlantCode")
	protected String plantCode;
	@XmlElement(name = "EmployeeNumber")
	protected Long employeeNumber;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String value) {
		this.plantCode = value;
	}

	/**
	 * Returns 0 when the EmployeeNumber element was absent; call isSetEmployeeNumber first to tell
	 * that case from a real 0, for example a request that sends 0 on purpose.
	 */
	public long getEmployeeNumber() {
		return employeeNumber == null ? 0L : employeeNumber;
	}

	public void setEmployeeNumber(long value) {
		this.employeeNumber = value;
	}

	/**
	 * True once the setter has run or the element was present on unmarshal.
	 */
	public boolean isSetEmployeeNumber() {
		return employeeNumber != null;
	}

}
