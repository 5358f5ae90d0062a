package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;


/**
 * Response XML of the ROUTESTOPTIME function (no body: the header tells the result).
 */
public final class ProcessRouteStopTime {

	private ProcessRouteStopTime() {
	}

	public static String convertToXML() throws IOException {
		// The null list gives the response with no RouteStop elements.
		return WebServiceXML.toXML("RouteStopTimeResponse", "RouteStop", (ArrayList) null);
	}
}
