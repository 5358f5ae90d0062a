package obvatia.bl.webservice.blweb;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessEmployee;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.employeerequest.EmployeeRequest;

/**
 * Web service EMPLOYEE: returns employees of a plant. Retrieve only: any other transaction type is refused (ABS006). The response header
 * carries OK or the error code; the log is written as the log level asks.
 */
@Service
@Scope("prototype")
public class InterfaceBOSEmployee extends InterfaceBOSGenericWebSrv {

	/** The employee of the number in the plant, or all employees of the plant when no number is given. */
	public String processEmployee(Session session, EmployeeRequest request, ABSServiceHeader header) throws Exception {
		return runRetrieve(session, header, () -> {
			obvatia.bl.plant.Plant plant = validatePlant(request.getPlantCode());
			ArrayList result = new ArrayList();
			// Only an employee number actually present in the request narrows the result to one
			// employee.
			if (request.isSetEmployeeNumber()) {
				result.add(validateEmployee(request.getEmployeeNumber(), plant.getID(), false));
			} else {
				// Both branches are limited to the ID of the validated plant.
				result.addAll(pdEmployee.getAllEmployeesForPlant(plant.getID()));
			}
			return result;
		}, ProcessEmployee::convertToXML);
	}
}
