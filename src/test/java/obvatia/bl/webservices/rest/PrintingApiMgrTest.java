package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;

import org.junit.jupiter.api.Test;

/** MW9: the local print server downloads the form-print configurations of its workstations, with its plant. */
class PrintingApiMgrTest {

	@Test
	void formPrintConfigurationsOfTheLocalPrintServer() throws Exception {
		ServerTestSupport.exec("insert into LOCALPRINTSERVER (LOCALPRINTSERVER_ID, CODE, HOSTNAME, WEBSRVPORT, PLANT_ID) values (9201, 'LPS9201', 'lps', 8090, 1)");
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, LOCALPRINTSERVER_ID) values (9202, 'WS9202', 1, 1, 9201)");
		ServerTestSupport.exec("insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, WORKSTATION_ID, FORMCODE) values (9203, 9202, 'DELIVERYNOTE')");
		DTOListFormPrintConfiguration list = ServerTestSupport.inPlantSession(
				() -> ServerTestSupport.bean(IPrintingApiMgr.class).getListFormPrintConfiguration("LPS9201"));
		assertEquals("P1", list.getPlant());
		assertEquals(1, list.getFormPrintConfigurations().size());
		assertEquals("DELIVERYNOTE", list.getFormPrintConfigurations().get(0).getFormCode());
	}
}
