package obvatia.bl.webservice.blweb;


import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessEmployeeFunctionList;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest.EmployeeFunctionListRequest;

/**
 * Web service EMPLOYEEFUNCTIONLIST: returns the employee functions. Retrieve only: any other transaction type is refused (ABS006). The response header
 * carries OK or the error code; the log is written as the log level asks.
 */
@Service
@Scope("prototype")
public class InterfaceBOSEmployeeFunctionList extends InterfaceBOSGenericWebSrv {

	/** All employee functions, or the one of the requested code. */
	public String processEmployeeFunctionList(Session session, EmployeeFunctionListRequest request, ABSServiceHeader header) throws Exception {
		return runRetrieve(session, header, () -> {
			SelectionCriteria sc = new SelectionCriteria();
			// A null request or an empty code adds no condition, so every function is returned.
			if (request != null && request.getEmployeeFunctionCode() != null && !request.getEmployeeFunctionCode().isEmpty()) {
				sc.addCondition("CODE", SelectionCriteria.EQUAL, request.getEmployeeFunctionCode(), 0);
			}
			return pdEmployeeFunction.getCollection(sc);
		}, ProcessEmployeeFunctionList::convertToXML);
	}
}
