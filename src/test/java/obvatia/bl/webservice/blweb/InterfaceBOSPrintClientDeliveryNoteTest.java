package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest.PrintClientDeliveryNoteRequest;

import org.junit.jupiter.api.Test;

/** WS12: a client delivery note is printed on the report server; its ID is handed over as a report-run parameter. */
class InterfaceBOSPrintClientDeliveryNoteTest {

	@Test
	void noteIsPrinted() throws Exception {
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, TYPE) values (9730, 9730, 1)");
		PrintClientDeliveryNoteRequest request = new PrintClientDeliveryNoteRequest();
		request.setClientDeliveryNoteID(9730L);
		request.setWorkstationID(1L);
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("CDN-" + System.nanoTime());
		header.setFunction("PRINTCLIENTDELIVERYNOTE");
		header.setApplication("BOS");
		header.setTransactionType("Update");
		ServerTestSupport.inPlantSession(() -> {
			InterfaceBOSPrintClientDeliveryNote ws = ServerTestSupport.bean(InterfaceBOSPrintClientDeliveryNote.class);
			ws.processPrintClientDeliveryNote(request, header);
			assertEquals("OK", ws.getABSServerResponse().getResponseCode(), ws.getABSServerResponse().getMessage());
			return null;
		});
		assertEquals(1, ServerTestSupport.number("select count(*) from REPORTPARAM where NUMBER_VALUE = 9730"));
	}
}
