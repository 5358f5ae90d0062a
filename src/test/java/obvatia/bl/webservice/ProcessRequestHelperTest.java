package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * WS1 through the request entry: the CUSTOMER function is refused with ABS008 while the plant's licence
 * grants neither WS_CUSTOMER nor WS_COUNTFRAME (the test database holds no module licence).
 */
class ProcessRequestHelperTest {

	@Test
	void customerFunctionNeedsItsLicensedModule() throws Exception {
		String header = "<ABSServiceHeader><MessageID>C-" + System.nanoTime() + "</MessageID><Function>CUSTOMER</Function>"
				+ "<Application>BOS</Application><TransactionType>Retrieve</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		WebServiceRequest request = new WebServiceRequest(header, "<CustomerRequest/>", false);
		ServerTestSupport.exec("update WORKSTATION set PLANTDEPARTMENT_ID = 1 where WORKSTATION_ID = 1");
		String answer = ServerTestSupport.inTransaction(() -> {
			Workstation ws = new Workstation(1);
			ws.setCode("WS1");
			AppServer.getCurrentSession().setWorkstation(ws);
			ProcessRequestHelper helper = new ProcessRequestHelper(AppServer.getCurrentSession(), request);
			helper.runWebService();
			return (String) helper.getWebServiceResponse().getWebServiceHeaderResponse();
		});
		assertTrue(answer.contains("<ResponseCode>ERROR</ResponseCode>") && answer.contains("<Code>ABS008</Code>"), answer);
	}
}
