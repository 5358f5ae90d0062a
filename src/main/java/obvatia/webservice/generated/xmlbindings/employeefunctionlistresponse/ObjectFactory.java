/*
 * Supplies new, empty instances of the two binding types in this package to JAXB and to callers;
 * the factory keeps no state and each call returns a separate object.
 */
package obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Public no-argument constructor so JAXB can instantiate the registry through reflection.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionListResponse createEmployeeFunctionListResponse() {
		return new obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionListResponse();
	}

	public obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionType createEmployeeFunctionType() {
		return new obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionType();
	}

}
