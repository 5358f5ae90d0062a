package obvatia.webservice.generated.xmlbindings.employeerequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.employeerequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The public no-argument constructor is required for JAXB to instantiate the registry.
	 */
	public ObjectFactory() {
	}

	/**
	 * New instance with no plant code and the employee number unset.
	 */
	public obvatia.webservice.generated.xmlbindings.employeerequest.EmployeeRequest createEmployeeRequest() {
		return new obvatia.webservice.generated.xmlbindings.employeerequest.EmployeeRequest();
	}

}
