/*
 * Sends a Retrieve request for district code NO-SUCH straight to ProcessDistrict.doExecute inside
 * a transaction and inspects the header XML of the response as text.
 */
package obvatia.bl.webservice.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** The DISTRICT query function; an unknown district code is answered with an ABS002 error header. */
class ProcessDistrictTest {

	@Test
	void unknownDistrictIsAnErrorResponse() throws Exception {
		String header = "<ABSServiceHeader><MessageID>D-" + System.nanoTime() + "</MessageID><Function>DISTRICT</Function>"
				+ "<Application>BOS</Application><TransactionType>Retrieve</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		WebServiceRequest request = new WebServiceRequest(header, "<DistrictRequest><DistrictCode>NO-SUCH</DistrictCode></DistrictRequest>", false);
		// Runs in a transaction so the current session is available; the second argument is passed
		// as null.
		WebServiceResponse response = ServerTestSupport.inTransaction(
				() -> new ProcessDistrict().doExecute(AppServer.getCurrentSession(), null, request));
		String answer = (String) response.getWebServiceHeaderResponse();
		// Response code and error code are checked together on the raw header string, which is
		// printed if the check fails.
		assertTrue(answer.contains("<ResponseCode>ERROR</ResponseCode>") && answer.contains("<Code>ABS002</Code>"), answer);
	}
}
