package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import obvatia.bl.customer.TemporaryDeliveryStop;

/**
 * Response XML of the STANDARDDELIVERYLINEDELIVERYSTOP function: the temporary delivery stops of the line.
 */
public final class ProcessStandardDeliveryLineDeliveryStop {

	private ProcessStandardDeliveryLineDeliveryStop() {
	}

	public static String convertToXML(ArrayList<TemporaryDeliveryStop> stops) throws IOException {
		// Each stop becomes a DeliveryStop element; a null list gives the empty response.
		return WebServiceXML.toXML("StandardDeliveryLineDeliveryStopResponse", "DeliveryStop", stops);
	}
}
