package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Response XML of the StandardDelivery web service: the records processed (all their values when retrieved, else their ids).
 */
public final class ProcessStandardDelivery {

	private ProcessStandardDelivery() {
	}

	public static String convertToXML(ArrayList records, boolean isRetrieve) throws IOException {
		// A null list always takes this branch and gives the empty response.
		if (isRetrieve || records == null) {
			return WebServiceXML.toXML("StandardDeliveryResponse", "StandardDelivery", records);
		}
		ArrayList ids = new ArrayList();
		// Otherwise only ids are sent; entries that are not a PersistentObject are dropped.
		for (Object o : records) {
			if (o instanceof PersistentObject) {
				ids.add(((PersistentObject) o).getID());
			}
		}
		return WebServiceXML.toXML("StandardDeliveryResponse", "StandardDeliveryID", ids);
	}
}
