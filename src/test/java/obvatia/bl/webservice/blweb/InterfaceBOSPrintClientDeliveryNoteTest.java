package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservices.IWebservicesMgr;

import org.junit.jupiter.api.Test;

/**
 * A client delivery note is printed on the report server; its ID is handed over as a report-run parameter. Started
 * as the SOAP front end starts it: the PRINTCLIENTDELIVERYNOTE function through the request entry over RemoteBridge.
 */
class InterfaceBOSPrintClientDeliveryNoteTest {

	@Test
	void noteIsPrinted() throws Exception {
		// The note number equals its ID, 9730, which the report parameter is later looked up by.
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, TYPE) values (9730, 9730, 1)");
		// The request names workstation 1, which gets plant department 1 here before the call.
		ServerTestSupport.exec("update WORKSTATION set PLANTDEPARTMENT_ID = 1 where WORKSTATION_ID = 1");
		// nanoTime keeps the message ID different on every run.
		String header = "<ABSServiceHeader><MessageID>CDN-" + System.nanoTime() + "</MessageID><Function>PRINTCLIENTDELIVERYNOTE</Function>"
				+ "<Application>BOS</Application><TransactionType>Update</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		String body = "<PrintClientDeliveryNoteRequest><ClientDeliveryNoteID>9730</ClientDeliveryNoteID><WorkstationID>1</WorkstationID></PrintClientDeliveryNoteRequest>";
		// This goes through the remote manager, the path the SOAP front end takes.
		String answer = (String) ServerTestSupport.remote(IWebservicesMgr.class).runWebService(new WebServiceRequest(header, body, false)).getWebServiceHeaderResponse();
		assertTrue(answer.contains("<ResponseCode>OK</ResponseCode>"), answer);
		// Exactly one report parameter carries the note ID.
		assertEquals(1, ServerTestSupport.number("select count(*) from REPORTPARAM where NUMBER_VALUE = 9730"));
	}
}
