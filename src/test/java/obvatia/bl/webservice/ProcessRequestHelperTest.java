package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * WS1 through the request entry: the CUSTOMER function is refused with ABS008 while the plant's licence
 * grants neither WS_CUSTOMER nor WS_COUNTFRAME (the test database holds no module licence).
 */
class ProcessRequestHelperTest {

	@Test
	void customerFunctionNeedsItsLicensedModule() {
		ServerTestSupport.start();
		String header = "<ABSServiceHeader><MessageID>C-" + System.nanoTime() + "</MessageID><Function>CUSTOMER</Function>"
				+ "<Application>BOS</Application><TransactionType>Retrieve</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		WebServiceRequest request = new WebServiceRequest(header, "<CustomerRequest/>", false);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			ProcessRequestHelper helper = new ProcessRequestHelper(AppServer.getCurrentSession(), request);
			helper.runWebService();
			String answer = (String) helper.getWebServiceResponse().getWebServiceHeaderResponse();
			assertTrue(answer.contains("<ResponseCode>ERROR</ResponseCode>") && answer.contains("<Code>ABS008</Code>"), answer);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
