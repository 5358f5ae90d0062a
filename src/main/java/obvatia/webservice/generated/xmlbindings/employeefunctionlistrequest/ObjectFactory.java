package obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The public no-argument constructor is needed for JAXB to create the registry.
	 */
	public ObjectFactory() {
	}

	/**
	 * Returns a new, empty request.
	 */
	public obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest.EmployeeFunctionListRequest createEmployeeFunctionListRequest() {
		return new obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest.EmployeeFunctionListRequest();
	}

}
