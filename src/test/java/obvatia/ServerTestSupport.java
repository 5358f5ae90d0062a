package obvatia;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the application server in this JVM, once, as Main does: on a fresh in-memory H2
 * database (schema of src/main/resources/schema loaded), with its RemoteBridge in an RMI registry
 * on a free port of localhost and its install folder (config, log) in a temporary folder.
 */
public final class ServerTestSupport {

	private static boolean started;
	/**
	 * A failed start is kept, so every later call fails with its cause and the server is never
	 * started a second time on properties already set.
	 */
	private static Throwable startFailure;
	private static int rmiPort;
	private static obvatia.proxy.IRemoteBridge bridge;
	private static String sessionUUID;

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
			// nanoTime gives this JVM a database of its own. DB_CLOSE_DELAY=-1 keeps the in-memory
			// database alive between connections, so db() sees the server's data. NON_KEYWORDS
			// lets those words stand as column names.
			System.setProperty("obvatia.DBUrl", "jdbc:h2:mem:test" + System.nanoTime()
					+ ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,USER");
			// The port is set before the server starts, since ServerMgr reads NSPort and NSHost
			// from these properties.
			rmiPort = freePort();
			System.setProperty("obvatia.NSPort", String.valueOf(rmiPort));
			System.setProperty("obvatia.NSHost", "localhost");
			// Stubs exported by the server carry localhost as their host.
			System.setProperty("java.rmi.server.hostname", "localhost");
			ServerMgr.setValuesFromArguments(new String[] { "-I", home.toString() });
			ServerMgr.mainFunction(null);
			// Set only once mainFunction has returned without throwing.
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

	/**
	 * A port free on this machine for a test's server. Under surefire each concurrent fork draws
	 * from its own range below the system's ephemeral ports, so neither another fork's probe nor an
	 * RMI object exported on an anonymous port can take it between this probe and the bind.
	 */
	public static int freePort() throws IOException {
		// Without a numeric forkNumber, the system hands out any free port.
		String fork = System.getProperty("forkNumber", "");
		if (!fork.matches("\\d+")) {
			try (ServerSocket socket = new ServerSocket(0)) {
				return socket.getLocalPort();
			}
		}
		// Fork 2 draws from ports 22000 to 22999.
		int base = 20000 + Integer.parseInt(fork) * 1000;
		// The random start spreads probes within the range, and the modulo wraps around. Offset
		// 700 with i = 500 gives base + 200.
		int offset = java.util.concurrent.ThreadLocalRandom.current().nextInt(1000);
		for (int i = 0; i < 1000; i++) {
			int port = base + (offset + i) % 1000;
			// The probe socket is closed at once; the caller binds the port afterwards.
			try (ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch (IOException inUse) {
				// the next one
			}
		}
		throw new IOException("No free port from " + base);
	}

	/**
	 * The server's RemoteBridge as the desktop client, the web tier and the mobile back ends reach
	 * it: a proxy of type whose calls are RemoteBridge invocations with the session of a transparent
	 * login of ABSADM on WS1 (made once per JVM).
	 */
	public static synchronized <T> T remote(Class<T> type) throws Exception {
		// One login serves every later proxy of this JVM.
		if (sessionUUID == null) {
			sessionUUID = remoteWithoutSession(obvatia.bl.session.IAppServer.class)
					.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.1", false).getSessionUUID();
		}
		return remote(type, sessionUUID);
	}

	/** A proxy of type whose calls are RemoteBridge invocations without a session. */
	public static <T> T remoteWithoutSession(Class<T> type) throws Exception {
		return remote(type, null);
	}

	/** A proxy of type whose calls are RemoteBridge invocations with the session of uuid (null: none). */
	public static synchronized <T> T remote(Class<T> type, String uuid) throws Exception {
		// Looked up once; rmiPort() starts the server first if needed.
		if (bridge == null) {
			bridge = obvatia.proxy.ProxyAppServerCommon.retrieveRemoteBridge(false, "localhost", rmiPort());
		}
		return type.cast(obvatia.proxy.ProxyAppServer.createProxy(type, bridge::invoke, uuid));
	}

	/**
	 * Waits (at most 90 s) until the started server's load balancer has taken the master role and
	 * runs processes: its table of running processes exists only once its monitor has started.
	 */
	public static void waitUntilMaster() throws InterruptedException {
		start();
		long deadline = System.currentTimeMillis() + 90_000;
		// A load balancer that is master but has a null table of running processes has not started
		// its monitor yet.
		while (!(AppServer.getInstance().getLoadBalancer() instanceof obvatia.loadbalancer.IMasterAppServer master
				&& master.getRunningProcesses() != null)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the load balancer did not become master: " + AppServer.getInstance().getLoadBalancer());
			}
			Thread.sleep(500);
		}
	}

	/** Test work that may throw. */
	public interface Work<T> {
		T run() throws Exception;
	}

	/** A connection of its own to the started server's database (each statement commits). */
	public static Connection db() throws Exception {
		start();
		// A new connection on each call, which the caller closes. JDBC connections commit each
		// statement by default.
		return DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
	}

	/** Runs an insert, update or delete on a connection of its own; returns the rows changed. */
	public static int exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1.
				s.setObject(i + 1, params[i]);
			}
			return s.executeUpdate();
		}
	}

	/** The first column of the first row that sql finds, as a number; -1 when no row or SQL null. */
	public static long number(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = s.executeQuery()) {
				if (!rs.next()) {
					return -1;
				}
				long value = rs.getLong(1);
				// getLong answers 0 for SQL null, so wasNull is what tells a null from a real 0.
				return rs.wasNull() ? -1 : value;
			}
		}
	}

	/** Runs the work in a session of plant 1 on this thread, as the server runs a process or a client call. */
	public static <T> T inPlantSession(Work<T> work) throws Exception {
		start();
		// Work runs in a session of plant 1 set on this thread.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			return work.run();
		} finally {
			// Ended in finally, so a failing work leaves no session behind on the thread.
			AppServer.endNestedSession();
		}
	}

	/** Runs the work in a session of plant 1 and in one committed transaction, as a Mgr call opens it. */
	public static <T> T inTransaction(Work<T> work) throws Exception {
		// TestTransaction comes from Spring, and being prototype-scoped, a new instance is made
		// each time.
		return inPlantSession(() -> bean(TestTransaction.class).inTransaction(work));
	}
}
