/*
 * Asks WebservicesMgr to create and load a web-service session for workstation code NO-SUCH-WS,
 * inside a transaction, and expects a ServerArchipelException.
 */
package obvatia.bl.webservices;

import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.Test;

/** MW SOAP: a web service session needs an existing workstation. */
class MatTransportLoginServiceTest {

	@Test
	void webServiceSessionNeedsAnExistingWorkstation() throws Exception {
		ServerTestSupport.inTransaction(() -> assertThrows(ServerArchipelException.class,
				() -> ServerTestSupport.bean(WebservicesMgr.class).createAndLoadWebServiceSession(
						obvatia.bl.session.AppServer.getCurrentSession(), "NO-SUCH-WS")));
	}
}
