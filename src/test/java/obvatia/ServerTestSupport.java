package obvatia;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the application server in this JVM, once, as Main does: on a fresh in-memory H2
 * database (schema of src/main/resources/schema loaded), with its RemoteBridge in an RMI registry
 * on a free port of localhost and its install folder (config, log) in a temporary folder.
 */
public final class ServerTestSupport {

	private static boolean started;
	private static Throwable startFailure;
	private static int rmiPort;

	private ServerTestSupport() {
	}

	/** Starts the server unless this JVM already did; a failed start fails every call. */
	public static synchronized void start() {
		if (startFailure != null) {
			throw new IllegalStateException("Server start failed", startFailure);
		}
		if (started) {
			return;
		}
		try {
			Path home = Files.createTempDirectory("obvatia-test");
			System.setProperty("obvatia.home", home.toString());
			System.setProperty("obvatia.DBUrl", "jdbc:h2:mem:test" + System.nanoTime()
					+ ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,USER");
			rmiPort = freePort();
			System.setProperty("obvatia.NSPort", String.valueOf(rmiPort));
			System.setProperty("obvatia.NSHost", "localhost");
			System.setProperty("java.rmi.server.hostname", "localhost");
			ServerMgr.setValuesFromArguments(new String[] { "-I", home.toString() });
			ServerMgr.mainFunction(null);
			started = true;
		} catch (Throwable t) {
			startFailure = t;
			throw new IllegalStateException("Server start failed", t);
		}
	}

	/** The Spring bean of the started server. */
	public static <T> T bean(Class<T> type) {
		start();
		return Main.getBean(type);
	}

	/** Port of the RMI registry that holds RemoteBridge. */
	public static int rmiPort() {
		start();
		return rmiPort;
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
