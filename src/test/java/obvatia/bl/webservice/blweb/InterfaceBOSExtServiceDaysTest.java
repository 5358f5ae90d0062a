package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.webservice.process.WebServiceProcessCommon;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysRequest;

import org.junit.jupiter.api.Test;

/** WS6: the external service days of a delivery point over a past period (no visit planned, none made). */
class InterfaceBOSExtServiceDaysTest {

	@Test
	void deliveryPointIsAnswered() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9720, 9720, 'Service days', 'Y')");
		ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9720, 9720, 'DP1', 'Dock')");
		ExtServiceDaysRequest request = (ExtServiceDaysRequest) WebServiceProcessCommon.convertXMLToObject(null,
				ExtServiceDaysRequest.class.getPackage().getName(), "<ExtServiceDaysRequest><ExtServiceDays>"
						+ "<FromDate><Year>2020</Year><Month>1</Month><Day>1</Day></FromDate><ToDate><Year>2020</Year><Month>1</Month><Day>31</Day></ToDate>"
						+ "<CustomerNumber>9720</CustomerNumber><DeliveryPointCode>DP1</DeliveryPointCode></ExtServiceDays></ExtServiceDaysRequest>");
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("ESD-" + System.nanoTime());
		header.setFunction("EXTSERVICEDAYS");
		header.setApplication("BOS");
		header.setTransactionType("Retrieve");
		ServerTestSupport.inPlantSession(() -> {
			InterfaceBOSExtServiceDays ws = ServerTestSupport.bean(InterfaceBOSExtServiceDays.class);
			String answer = ws.processExtServiceDays(request, header);
			assertEquals("OK", ws.getABSServerResponse().getResponseCode(), ws.getABSServerResponse().getMessage());
			assertTrue(answer.contains("<DeliveryPointID>9720</DeliveryPointID>") && !answer.contains("<ProductGroup>"), answer);
			return null;
		});
	}
}
