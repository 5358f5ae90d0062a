package obvatia.bl.webservices.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.exceptions.WebServicesException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * MW2: the Packing Assistant's login through RemoteBridge finds its plant by code and logs in only with the plant's
 * PACKINGASSISTANTANDROID module: refused (ERR_LOGIN_011) while the licence grants none, logged in with a licence that grants it
 * and given the plant's configuration (modules and the FINALIZEDNWITHOUTLINES setting).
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
		PALoginResponseDTO answer = pa.loginPAUserAndRetrieveData(device);
		assertEquals("OK", answer.getErrorCode());
		assertEquals("UNIQUEBUNDLES", answer.getConfigurationList().get(0).getName());
		assertEquals("FINALIZEDNWITHOUTLINES", answer.getConfigurationList().get(2).getName());
		assertEquals("0", answer.getConfigurationList().get(2).getValue());
	}
}
