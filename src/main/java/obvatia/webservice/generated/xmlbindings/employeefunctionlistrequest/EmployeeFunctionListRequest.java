/*
 * Root element of an employee-function list query that carries a single function code; JAXB reads
 * and writes the field directly rather than through the accessors.
 */
package obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest;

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
 * JAXB binding of the web-service XML element EmployeeFunctionListRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeFunctionListRequest")
@XmlRootElement(name = "EmployeeFunctionListRequest")
public class EmployeeFunctionListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null leaves EmployeeFunctionCode out of the request; any non-null string, including codes
	 * with leading zeros, is sent as is.
	 */
	@XmlElement(name = "EmployeeFunctionCode")
	protected String employeeFunctionCode;

	public String getEmployeeFunctionCode() {
		return employeeFunctionCode;
	}

	public void setEmployeeFunctionCode(String value) {
		this.employeeFunctionCode = value;
	}

}
