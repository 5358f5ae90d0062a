/*
 * Two checks of the server's stop. The first logs a user in on the server of this JVM, calls
 * shutDown, and expects no sessions, no load balancer and no instance left. The second runs Main
 * in a child JVM, polls its merged output until the master start-up line appears, then sends
 * SIGTERM and checks the log for the end of the shutdown hook and for no lost database connection.
 * Both waits depend on read returning the whole log each time.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;

import org.junit.jupiter.api.Test;

/** The shut down disconnects the users' sessions and stops the server's timers and load balancer. */
class ShutDownTest {

	@Test
	void shutDownDisconnectsTheUsers() throws Exception {
		ServerTestSupport.start();
		AppServer server = AppServer.getInstance();
		UserSession user = server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.1", false);
		List<Session> sessions = server.getAllSessions();
		// The session must be listed before the shut down, so that the later count of 0 shows it
		// was removed.
		assertTrue(sessions.stream().anyMatch(s -> user.getSessionUUID().equals(s.getSessionUUID())));

		server.shutDown();

		assertEquals(0, server.getAllSessions().size());
		assertEquals(null, server.getLoadBalancer());
		// After shutDown, getInstance has no instance left, and the test expects the
		// NullPointerException it then throws.
		assertThrows(NullPointerException.class, AppServer::getInstance);
	}

	/**
	 * The server started as the README starts it (its default database) and stopped by SIGTERM
	 * once it is master: its shutdown hook still reaches the database to the end.
	 */
	@Test
	void terminatedServerShutsDownWithItsDatabase() throws Exception {
		Path home = Files.createTempDirectory("obvatia-sv13");
		Path out = home.resolve("out.log");
		// The child uses the same class path, a fresh temporary home and a free name-service port,
		// with stdout and stderr merged into out.log.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Dobvatia.home=" + home, "-Dobvatia.NSPort=" + ServerTestSupport.freePort(),
				Main.class.getName()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		try {
			long deadline = System.currentTimeMillis() + 150_000;
			// Polls every 500 ms for up to 150 s; the assertion fails early if the child has died.
			while (!read(out).contains("[LoadBalancer-Master-Startup] AppServer - reStartLoadBalancerService completed")) {
				assertTrue(process.isAlive() && System.currentTimeMillis() < deadline, "the server did not become master");
				Thread.sleep(500);
			}

			process.destroy(); // SIGTERM
			assertTrue(process.waitFor(90, TimeUnit.SECONDS), "the server did not stop");
		} finally {
			// Kills the child if an assertion failed before it stopped.
			process.destroyForcibly();
		}
		String log = read(out);
		assertTrue(log.contains("stopTimers completed"), "the shutdown hook ran");
		assertFalse(log.contains("No database connection"), "the shutdown hook had its database");
	}

	private static String read(Path file) throws Exception {
		// ISO-8859-1 maps every byte to a character, so a log that is only partly written still
		// decodes.
		return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
	}
}
