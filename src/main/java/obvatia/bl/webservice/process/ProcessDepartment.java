package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;


/**
 * Response XML of the DEPARTMENT function: the departments (empty for an error).
 */
public final class ProcessDepartment {

	private ProcessDepartment() {
	}

	public static String convertToXML(ArrayList departments, boolean isRetrieve) throws IOException {
		// With isRetrieve false the departments are ignored and the response is empty.
		return WebServiceXML.toXML("DepartmentResponse", "Department", isRetrieve ? departments : null);
	}
}
