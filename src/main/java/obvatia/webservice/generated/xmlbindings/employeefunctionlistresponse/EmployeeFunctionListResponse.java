/*
 * Root element returning the employee functions, one EmployeeFunctionType per EmployeeFunction
 * element, in the order they appear in the XML.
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
 * JAXB binding of the web-service XML element EmployeeFunctionListResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeFunctionListResponse")
@XmlRootElement(name = "EmployeeFunctionListResponse")
public class EmployeeFunctionListResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "EmployeeFunction")
	protected List<obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionType> employeeFunction;

	/**
	 * Creates the list on first use and returns the live list; with no setter, callers fill it by
	 * adding to what this returns, and a response with no entries yields an empty list rather than
	 * null.
	 */
	public List<obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionType> getEmployeeFunction() {
		if (employeeFunction == null) {
			employeeFunction = new ArrayList<>();
		}
		return employeeFunction;
	}

	/**
	 * Also false right after getEmployeeFunction() on an empty response.
	 */
	public boolean isSetEmployeeFunction() {
		return employeeFunction != null && !employeeFunction.isEmpty();
	}

}
