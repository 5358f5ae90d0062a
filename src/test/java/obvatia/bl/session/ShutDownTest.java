package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** SV13: the shut down disconnects the users' sessions and stops the server's timers and load balancer. */
class ShutDownTest {

	@Test
	void shutDownDisconnectsTheUsers() throws Exception {
		ServerTestSupport.start();
		AppServer server = AppServer.getInstance();
		UserSession user = server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.1", false);
		List<Session> sessions = server.getAllSessions();
		assertTrue(sessions.stream().anyMatch(s -> user.getSessionUUID().equals(s.getSessionUUID())));

		server.shutDown();

		assertEquals(0, server.getAllSessions().size());
		assertEquals(null, server.getLoadBalancer());
		assertThrows(NullPointerException.class, AppServer::getInstance);
	}
}
