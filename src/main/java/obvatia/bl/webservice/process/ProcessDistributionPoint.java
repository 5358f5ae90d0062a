package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;


/**
 * Response XML of the DISTRIBUTIONPOINT function: the distribution points (empty for an error).
 */
public final class ProcessDistributionPoint {

	private ProcessDistributionPoint() {
	}

	public static String convertToXML(ArrayList distributionPoints, boolean isRetrieve) throws IOException {
		// With isRetrieve false the distribution points are ignored and the response is empty.
		return WebServiceXML.toXML("DistributionPointResponse", "DistributionPoint", isRetrieve ? distributionPoints : null);
	}
}
