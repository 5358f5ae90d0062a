package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/** MW12: every REST interface answers the server-alive check and writes one log row per request. */
class RestApiMgrTest {

	@Test
	void aliveCheckAndRequestLogRow() throws Exception {
		PrintingApiMgr mgr = ServerTestSupport.bean(PrintingApiMgr.class);
		assertTrue(mgr.isServerUpAndRunning());
		String function = "alive-" + System.nanoTime();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			mgr.logRequest(new Timestamp(System.currentTimeMillis()), "GET-TRANSACTION-TYPE",
					"http://localhost/api/alive", function, null, RestApiStatusCode.NOT_FOUND, "{}");
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
				PreparedStatement ps = c.prepareStatement("select TRANSACTIONTYPE, RETURNCODE from WEBSERVICELOG where FUNCTION = ?")) {
			ps.setString(1, function);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("GET-TRANSACTION-T".substring(0, 15), rs.getString(1));
				assertEquals("404", rs.getString(2));
			}
		}
	}
}
