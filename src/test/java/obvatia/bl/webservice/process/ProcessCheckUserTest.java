package obvatia.bl.webservice.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** WS4: the count frame's CHECKUSER function answers the system user named in the header. */
class ProcessCheckUserTest {

	private static final String HEADER = "<ABSServiceHeader><MessageID>CU-%d</MessageID><Function>CHECKUSER</Function>"
			+ "<Application>COUNTFRAME</Application><TransactionType>Retrieve</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";

	@Test
	void knownUserIsAnsweredWithAnOkHeader() throws Exception {
		WebServiceRequest request = new WebServiceRequest(String.format(HEADER, System.nanoTime()), "", false);
		WebServiceResponse response = ServerTestSupport.inTransaction(
				() -> new ProcessCheckUser().doExecute(AppServer.getCurrentSession(), null, request));
		String body = (String) response.getWebServiceResponse();
		String header = (String) response.getWebServiceHeaderResponse();
		assertTrue(body.contains("<User>") && body.contains("ABSADM"), body);
		assertTrue(header.contains("<ResponseCode>OK</ResponseCode>"), header);
	}
}
