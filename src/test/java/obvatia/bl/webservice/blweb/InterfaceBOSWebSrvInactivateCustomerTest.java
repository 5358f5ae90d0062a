package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerRequest;
import obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType;

import org.junit.jupiter.api.Test;

/**
 * WS11: inactivating a customer needs the plant's WS_CUSTOMER module; without it (the test database licenses no
 * module) the request is refused with ABS008 and the customer stays active.
 */
class InterfaceBOSWebSrvInactivateCustomerTest {

	@Test
	void unlicensedRequestLeavesTheCustomerActive() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9740, 9740, 'Stays', 'Y')");
		InactivateCustomerType type = new InactivateCustomerType();
		type.setCustomerNumber("9740");
		InactivateCustomerRequest request = new InactivateCustomerRequest();
		request.getInactivateCustomer().add(type);
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("IC-" + System.nanoTime());
		header.setFunction("INACTIVATECUSTOMER");
		header.setApplication("BOS");
		header.setTransactionType("Update");
		ServerTestSupport.inPlantSession(() -> {
			InterfaceBOSWebSrvInactivateCustomer ws = ServerTestSupport.bean(InterfaceBOSWebSrvInactivateCustomer.class);
			ws.inactivateCustomer(request, header);
			assertEquals("ERROR", ws.getABSServerResponse().getResponseCode());
			assertEquals("ABS008", ws.getABSServerResponse().getCode());
			return null;
		});
		assertEquals(-1, ServerTestSupport.number("select 1 from CUSTOMER where CUSTOMER_ID = 9740 and DATEINACTIVE is not null"));
	}
}
