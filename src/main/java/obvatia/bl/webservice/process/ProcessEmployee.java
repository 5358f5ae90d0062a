/*
 * Handles an employee web-service call and builds the employee XML reply. doExecute parses the
 * request body and the service header from XML. It copies the header function onto the request,
 * passes both to the InterfaceBOSEmployee bean, and returns the bean's result with the bean's
 * server response marshalled as the header. The static convertToXML works apart from doExecute: it
 * maps a list of employees to EmployeeResponse binding objects through convertPersistenObjectToXML
 * and marshals them to a string.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSEmployee;
import obvatia.util.ABSServerUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.employeerequest.EmployeeRequest;
import obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeResponse;
import obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeType;
import obvatia.webservice.generated.xmlbindings.employeeresponse.ObjectFactory;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

public class ProcessEmployee extends WebServiceProcess {

	/**
	 * Reassigned at the start of each doExecute, then used for both processEmployee and
	 * getABSServerResponse within that same call.
	 */
	private InterfaceBOSEmployee interfaceBOSEmployee;

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {

		WebServiceResponse webServiceResponse = new WebServiceResponse();

		interfaceBOSEmployee = Main.getBean(InterfaceBOSEmployee.class);

		String jaxbContext = EmployeeRequest.class.getPackage().getName();

		EmployeeRequest request = (EmployeeRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest());

		jaxbContext = ABSServiceHeader.class.getPackage().getName();

		ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
		
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		webServiceResponse.setWebServiceResponse(interfaceBOSEmployee.processEmployee(session, request, msgHeader));

		jaxbContext = ABSServiceResponse.class.getPackage().getName();

		// Fetched after processEmployee, so the header reply belongs to the call just made.
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOSEmployee.getABSServerResponse()));

		return webServiceResponse;

	}

	public static String convertToXML(ArrayList<Employee> employeeList) throws JAXBException, IOException {

		// The context comes from the package of EmployeeResponse, so it matches the object
		// marshalled below.
		String jaxbContext = EmployeeResponse.class.getPackage().getName();

		ObjectFactory objFactory = new ObjectFactory();

		EmployeeResponse employeeResponse = convertPersistenObjectToXML(objFactory, employeeList);

		String convertedToXML = convertObjectToXML(jaxbContext, employeeResponse);

		return convertedToXML;

	}

	/**
	 * Builds the employee response from the list, one entry per employee. A null or empty list gives
	 * a response with no entries.
	 */
	public static EmployeeResponse convertPersistenObjectToXML(ObjectFactory objFactoryResp, ArrayList<Employee> employeeList) {

		EmployeeResponse response = objFactoryResp.createEmployeeResponse();

		if (employeeList != null){

			for (Employee emp : employeeList) {
				EmployeeType employeeType = objFactoryResp.createEmployeeType();

				// Plant and employee function are read without null checks, so every employee
				// needs both set. Only the mobile device is handled as optional.
				employeeType.setPlantCode(emp.getPlant().getCode());

				employeeType.setEmployeeNumber(emp.getEmployeeNumber());

				employeeType.setName(emp.getName());

				employeeType.setSearchName(emp.getSearchName());

				employeeType.setDateActive(ABSServerUtils.fromDateToXMLGregorianCalendar(emp.getDateActive()));

				employeeType.setDateInactive(ABSServerUtils.fromDateToXMLGregorianCalendar(emp.getDateInactive()));

				// Workspot is reduced to two labels: 0 gives "Own Plant", and any other value, for
				// example 1 or 2, gives "All Plants".
				employeeType.setWorkSpot(emp.getWorkspot() == 0 ? "Own Plant" : "All Plants");

				employeeType.setEmployeeFunctionCode(emp.getEmployeeFunction().getCode());

				// With no mobile device the code is sent as an empty string rather than left
				// unset.
				if (emp.getMobileDevice() != null) {

					employeeType.setMobileDeviceCode(emp.getMobileDevice().getCode());

				} else {

					employeeType.setMobileDeviceCode("");

				}

				employeeType.setPhoneNo(emp.getPhoneNo());

				employeeType.setMobileNo(emp.getMobileNo());

				employeeType.setFaxNo(emp.getFaxNo());

				employeeType.setEmail(emp.getEmail());

				employeeType.setRemark(emp.getRemark());

				employeeType.setReliefDriver(emp.isReliefDriver());
				
				// The system user ID is resolved to a user name through the AppServer singleton,
				// and the timestamp becomes an XMLGregorianCalendar.
				employeeType.setUserName(AppServer.getInstance().getSysUserName(emp.getSystemUserID()));
				
				employeeType.setTimestamp(ABSServerUtils.fromTimestampToXMLGregorianCalendar(emp.getTimestamp()));

				// Entries are appended in the same order as the input list.
				response.getEmployeeList().add(employeeType);

			}
			
		}

		return response;

	}

}
