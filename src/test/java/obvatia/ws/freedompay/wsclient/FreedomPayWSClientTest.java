/*
 * Sets CREDITCARDHOST for plant 1, then calls the Freeway service inside a plant session. One test
 * expects a REJECT reply, and the other expects a MalformedURLException for a host that is not a
 * URL.
 */
package obvatia.ws.freedompay.wsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.ServerTestSupport;
import obvatia.ws.PayTaxTestSupport;

import com.freedompay.types.ReplyMessage;
import com.freedompay.types.RequestMessage;

import java.net.MalformedURLException;

import org.junit.jupiter.api.Test;

/**
 * The FreedomPay client takes the service URL from CREDITCARDHOST on every call; the gateway
 * stand-in declines.
 */
class FreedomPayWSClientTest {

	@Test
	void requestIsDeclinedByTheGatewayStandIn() throws Exception {
		PayTaxTestSupport.settings("CREDITCARDHOST", "http://127.0.0.1:1/Freeway/Service.asmx?wsdl");
		ServerTestSupport.inPlantSession(() -> {
			RequestMessage request = new RequestMessage();
			request.setMerchantReferenceCode("INV-1");
			ReplyMessage reply = new FreedomPayWSClient().callFreewayService(request, new LoggingDataDTO());
			assertEquals("REJECT", reply.getDecision());
			// The reply carries back the merchant reference code of the request.
			assertEquals("INV-1", reply.getMerchantReferenceCode());
			return null;
		});
	}

	@Test
	void malformedHostSettingFailsBeforeAnyRequest() throws Exception {
		// The setting is replaced for plant 1, so this value holds until another call to settings
		// replaces it.
		PayTaxTestSupport.settings("CREDITCARDHOST", "not a url");
		ServerTestSupport.inPlantSession(() -> assertThrows(MalformedURLException.class,
				() -> new FreedomPayWSClient().callFreewayService(new RequestMessage(), new LoggingDataDTO())));
	}
}
