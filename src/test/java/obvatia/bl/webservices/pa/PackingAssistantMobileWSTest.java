package obvatia.bl.webservices.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.WebServicesException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * MW2: the Packing Assistant's login through RemoteBridge finds its plant by code and logs in only with the plant's
 * PACKINGASSISTANTANDROID module: refused (ERR_LOGIN_011) while the licence grants none, logged in with a licence that grants it.
 */
class PackingAssistantMobileWSTest {

	@AfterEach
	void licenceRefusedAgain() {
		ServerMgr.getInstance().checkLicense();
	}

	@Test
	void loginNeedsThePackingAssistantModule() throws Exception {
		IPackingAssistantMobileWS pa = ServerTestSupport.remote(IPackingAssistantMobileWS.class);
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setPlantCode("P1");
		device.setAppCode("PA");
		device.setAppVersion(AppServer.getInstance().getServerVersion(false, false));
		device.setMobileUser("ABSADM");

		WebServicesException refused = assertThrows(WebServicesException.class, () -> pa.loginPAUserAndRetrieveData(device));
		assertEquals("ERR_LOGIN_011", refused.getMessage());

		ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
		assertEquals("OK", pa.loginPAUserAndRetrieveData(device).getErrorCode());
	}
}
