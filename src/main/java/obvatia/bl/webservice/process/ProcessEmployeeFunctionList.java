/*
 * Handles an employee-function list web-service call and builds its XML reply. doExecute parses
 * the request body and the service header from XML. It copies the header function onto the
 * request, passes both to the InterfaceBOSEmployeeFunctionList bean, and returns the bean's result
 * with the bean's server response marshalled as the header. The static convertToXML turns a list
 * of employee functions into an EmployeeFunctionListResponse, one entry per function, and marshals
 * it to a string.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSEmployeeFunctionList;
import obvatia.util.ABSServerUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest.EmployeeFunctionListRequest;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionListResponse;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.EmployeeFunctionType;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistresponse.ObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class ProcessEmployeeFunctionList extends WebServiceProcess {

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {

		WebServiceResponse webServiceResponse = new WebServiceResponse();

		// The bean is a local variable here, looked up anew on each call and not kept on the
		// instance as in the district and employee processes.
		InterfaceBOSEmployeeFunctionList interfaceBOSEmployeeFunctionList = Main.getBean(InterfaceBOSEmployeeFunctionList.class);

		String jaxbContext = EmployeeFunctionListRequest.class.getPackage().getName();

		EmployeeFunctionListRequest request = (EmployeeFunctionListRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest());

		jaxbContext = ABSServiceHeader.class.getPackage().getName();

		ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
		
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		webServiceResponse.setWebServiceResponse(interfaceBOSEmployeeFunctionList.processEmployeeFunctionList(session, request, msgHeader));

		jaxbContext = ABSServiceResponse.class.getPackage().getName();

		// Read from the same bean after processEmployeeFunctionList, so the header reply matches
		// this call.
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOSEmployeeFunctionList.getABSServerResponse()));

		return webServiceResponse;

	}

	public static String convertToXML(ArrayList<EmployeeFunction> employeeFunctions) throws JAXBException, IOException {

		String jaxbContext = EmployeeFunctionListResponse.class.getPackage().getName();

		ObjectFactory objFactory = new ObjectFactory();

		EmployeeFunctionListResponse employeeFunctionListResponse = convertPersistenObjectToXML(objFactory, employeeFunctions);

		String convertedToXML = convertObjectToXML(jaxbContext, employeeFunctionListResponse);

		return convertedToXML;

	}

	public static EmployeeFunctionListResponse convertPersistenObjectToXML(ObjectFactory objFactoryResp, ArrayList<EmployeeFunction> employeeFunctions) {

		EmployeeFunctionListResponse response = objFactoryResp.createEmployeeFunctionListResponse();

		// A null or empty list returns a response with no function entries.
		if (employeeFunctions != null && !employeeFunctions.isEmpty()) {

			Iterator<EmployeeFunction> it = employeeFunctions.iterator();

			while (it.hasNext()) {

				EmployeeFunctionType employeeFunctionType = objFactoryResp.createEmployeeFunctionType();

				// Each function maps to its code, description, active flag, user name and
				// timestamp, and entries keep the order of the input list.
				EmployeeFunction ef = it.next();

				employeeFunctionType.setCode(ef.getCode());

				employeeFunctionType.setDescription(ef.getDescription());

				employeeFunctionType.setActive(ef.isActive());

				// The system user ID is resolved to a name through the AppServer singleton, and
				// the timestamp is converted to an XMLGregorianCalendar.
				employeeFunctionType.setUserName(AppServer.getInstance().getSysUserName(ef.getSystemUserID()));

				employeeFunctionType.setTimeStamp(ABSServerUtils.fromTimestampToXMLGregorianCalendar(ef.getTimestamp()));

				response.getEmployeeFunction().add(employeeFunctionType);
			}
		}

		return response;

	}
}
