package obvatia.bl.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.Test;

/**
 * MW7/MW8 login of the mat transport Angular apps: the user has to choose a business unit and workstation
 * (ERR_BU_WS) when asking for the configuration or when the choice does not fit; MW SOAP: a web service session
 * needs an existing workstation.
 */
class MatTransportLoginServiceTest {

	@Test
	void requestedConfigurationAsksForBusinessUnitAndWorkstation() throws Exception {
		String code = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(MatTransportLoginService.class)
				.login(MatTransportLoginService.Application.PAL, true).getErrorCode());
		assertEquals(MatTransportLoginService.ERR_BU_WS, code);
	}

	@Test
	void workstationOutsideTheBusinessUnitIsRefused() throws Exception {
		String code = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(MatTransportLoginService.class)
				.saveConfiguration(MatTransportLoginService.Application.MSL, -5, -6).getErrorCode());
		assertEquals(MatTransportLoginService.ERR_BU_WS, code);
	}

	@Test
	void webServiceSessionNeedsAnExistingWorkstation() throws Exception {
		ServerTestSupport.inTransaction(() -> assertThrows(ServerArchipelException.class,
				() -> ServerTestSupport.bean(WebservicesMgr.class).createAndLoadWebServiceSession(
						obvatia.bl.session.AppServer.getCurrentSession(), "NO-SUCH-WS")));
	}
}
