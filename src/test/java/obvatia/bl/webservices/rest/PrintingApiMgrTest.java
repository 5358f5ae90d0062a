package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.dto.DTOCodeDescription;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The printing API as the local print server calls it through RemoteBridge: the form-print
 * configurations of its workstations, its URL, and the label print job of a queue entry.
 */
class PrintingApiMgrTest {

	@Test
	void formPrintConfigurationsOfTheLocalPrintServer() throws Exception {
		ServerTestSupport.exec("insert into LOCALPRINTSERVER (LOCALPRINTSERVER_ID, CODE, HOSTNAME, WEBSRVPORT, PLANT_ID) values (9201, 'LPS9201', 'lps', 8090, 1)");
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, LOCALPRINTSERVER_ID) values (9202, 'WS9202', 1, 1, 9201)");
		ServerTestSupport.exec("insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, WORKSTATION_ID, FORMCODE) values (9203, 9202, 'DELIVERYNOTE')");
		IPrintingApiMgr mgr = ServerTestSupport.remote(IPrintingApiMgr.class);
		DTOListFormPrintConfiguration list = mgr.getListFormPrintConfiguration("LPS9201");
		assertEquals("P1", list.getPlant());
		assertEquals(1, list.getFormPrintConfigurations().size());
		assertEquals("DELIVERYNOTE", list.getFormPrintConfigurations().get(0).getFormCode());
		// the URL of the workstation's local print server: its host name and web-service port
		assertEquals("http://lps:8090/", mgr.getLPSUrl(9202));
	}

	/** A queued label (test label, 2 copies, station 3) comes back as its line, its printer's folder and file. */
	@Test
	void labelPrintJobOfAQueueEntry() throws Exception {
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (9211, 'LP9211', 0, 9211, '/labels/lp9211')");
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9211, 'L9211', 1, 'Garment label')");
		ServerTestSupport.exec("insert into PRINTQUEUE (PRINTQUEUE_ID, BUSINESSUNIT_ID, LABELLAYOUT_ID, LABELPRINTER_ID, LABELTYPE, QUANTITY, STATIONNUMBER, ISSUEDATE, CUSTOMEROWNED)"
				+ " values (9211, 1, 9211, 9211, 5, 2, 3, current_date, 'N')");

		DTOCodeDescription job = ServerTestSupport.remote(IPrintingApiMgr.class).getlabelPrintJob(9211);

		assertTrue(job.getCode().startsWith("2,"), job.getCode());
		assertEquals("/labels/lp9211" + File.separator, job.getDescription());
	}

	/** The CDN print URL that the REST call asks for a named workstation carries that workstation, not the caller session's. */
	@Test
	void cdnPrintUrlOfTheNamedWorkstation() throws Exception {
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (114001, 'WS114001', 1, 1)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER) values (114002, 114002)");

		String url = ServerTestSupport.remote(IPrintingApiMgr.class).getCDNprintURL(114002, "BU1", "WS114001");

		assertTrue(url.contains("&PARAM_WORKSTATION_ID=114001"), url);
	}
}
