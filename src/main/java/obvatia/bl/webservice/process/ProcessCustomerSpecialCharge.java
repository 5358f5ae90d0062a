package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import obvatia.bl.billing.CustomerSpecialCharge;

/**
 * Response XML of the CUSTOMERSPECIALCHARGE function: the customer special charges retrieved, or an empty response.
 */
public final class ProcessCustomerSpecialCharge {

	private ProcessCustomerSpecialCharge() {
	}

	public static String convertToXML(ArrayList<CustomerSpecialCharge> charges) throws IOException {
		return WebServiceXML.toXML("CustomerSpecialChargeResponse", "CustomerSpecialCharge", charges);
	}

	/**
	 * The no-argument form passes a null list, which gives the empty response.
	 */
	public static String convertToXML() throws IOException {
		return convertToXML(null);
	}
}
