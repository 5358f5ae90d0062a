package obvatia.bl.webservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;

import org.junit.jupiter.api.Test;

/** WS2: the ADDWEARER function adds the wearer to the customer of the request and answers its number. */
class ProcessAddWearerTest {

	private static String run(String function, String body) throws Exception {
		String header = "<ABSServiceHeader><MessageID>" + function + System.nanoTime() + "</MessageID><Function>" + function
				+ "</Function><Application>BOS</Application><TransactionType>Update</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";
		return ServerTestSupport.inTransaction(() -> {
			Workstation ws = new Workstation(1);
			ws.setCode("WS1");
			AppServer.getCurrentSession().setWorkstation(ws);
			ProcessRequestHelper helper = new ProcessRequestHelper(AppServer.getCurrentSession(), new WebServiceRequest(header, body, false));
			helper.runWebService();
			return (String) helper.getWebServiceResponse().getWebServiceResponse();
		});
	}

	@Test
	void wearerIsAdded() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9710, 9710, 'Wearer customer', 'Y')");
		ServerTestSupport.exec("update WORKSTATION set PLANTDEPARTMENT_ID = 1 where WORKSTATION_ID = 1");
		String answer = run("ADDWEARER", "<AddWearerRequest><Wearer><CustomerNumber>9710</CustomerNumber><WearerNumber>12</WearerNumber>"
				+ "<FullName>Jane Doe</FullName><Gender>F</Gender></Wearer></AddWearerRequest>");
		assertTrue(answer.contains("<WearerNumber xmlns=\"\">12</WearerNumber>"), answer);
		assertEquals(1, ServerTestSupport.number("select count(*) from WEARER where CUSTOMER_ID = 9710 and WEARERNUMBER = 12 and FULLNAME = 'Jane Doe'"));
	}
}
