package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Every REST interface answers the server-alive check and writes one log row per request. */
class RestApiMgrTest {

	@Test
	void aliveCheckAndRequestLogRow() throws Exception {
		// the web tier asks the REST interface through RemoteBridge
		assertTrue(ServerTestSupport.remote(IRestApiMgr.class).isServerUpAndRunning());
		// nanoTime makes the function name unique, so a count of 1 matches only this request's
		// row.
		String function = "alive-" + System.nanoTime();
		ServerTestSupport.remote(IRestApiMgr.class).logRequest(new Timestamp(System.currentTimeMillis()), "GET-TRANSACTION-TYPE",
				"http://localhost/api/alive", function, null, RestApiStatusCode.NOT_FOUND, "{}");
		// The request is logged as GET-TRANSACTION-TYPE but the row is found under
		// GET-TRANSACTION, and NOT_FOUND is stored as '404'.
		assertEquals(1, ServerTestSupport.number("select count(*) from WEBSERVICELOG where FUNCTION = ?"
				+ " and TRANSACTIONTYPE = 'GET-TRANSACTION' and RETURNCODE = '404'", function));
	}
}
