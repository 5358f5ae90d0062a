/*
 * Wraps the list of EmployeeType entries returned for an employee query as a JAXB root element.
 * Each entry marshals as its own EmployeeList element directly under the root, with no wrapper
 * element around the group.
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
 * JAXB binding of the web-service XML element EmployeeResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeResponse")
@XmlRootElement(name = "EmployeeResponse")
public class EmployeeResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "EmployeeList")
	protected List<obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeType> employeeList;

	/**
	 * Creates the list on first access and returns the live list. Callers add entries to it
	 * directly, since the class has no setter for it.
	 */
	public List<obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeType> getEmployeeList() {
		if (employeeList == null) {
			employeeList = new ArrayList<>();
		}
		return employeeList;
	}

	/**
	 * False both when the list was never created and when it is empty, so calling getEmployeeList
	 * alone does not make it true.
	 */
	public boolean isSetEmployeeList() {
		return employeeList != null && !employeeList.isEmpty();
	}

}
