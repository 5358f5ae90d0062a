package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;


/**
 * Response XML of the INACTIVATECUSTOMER function (no body: the header tells the result).
 */
public final class ProcessInactivateCustomer {

	private ProcessInactivateCustomer() {
	}

	public static String convertToXML() throws IOException {
		// The null list gives the response with no Customer elements.
		return WebServiceXML.toXML("InactivateCustomerResponse", "Customer", (ArrayList) null);
	}
}
