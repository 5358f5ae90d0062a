/*
 * Creates empty EmployeeResponse and EmployeeType objects for JAXB and callers; the factory holds
 * no state and each call returns a new object.
 */
package obvatia.webservice.generated.xmlbindings.employeeresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.employeeresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Kept public and argument-free so JAXB can create the registry through reflection.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeResponse createEmployeeResponse() {
		return new obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeResponse();
	}

	public obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeType createEmployeeType() {
		return new obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeType();
	}

}
