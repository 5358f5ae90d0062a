package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Constructor;
import java.sql.Timestamp;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's timer tasks, run as their executors run them. (The daily report-parameter
 * clean up is not tested: its given SQL "timestamp < ? - 2" is Oracle date arithmetic that H2
 * refuses.)
 */
class ServerTimersTest {

	@BeforeAll
	static void startServer() {
		ServerTestSupport.start();
	}

	/** Runs the AppServer timer task of that name (a private inner Runnable) once. */
	private static void runTask(String name) throws Exception {
		// The task is looked up by its binary name Outer$Inner. Its constructor takes the
		// enclosing AppServer, so renaming the task or making it static breaks this lookup.
		Constructor<?> constructor = Class.forName(AppServer.class.getName() + "$" + name).getDeclaredConstructor(AppServer.class);
		// The task classes are private, so the constructor must be made accessible before use.
		constructor.setAccessible(true);
		((Runnable) constructor.newInstance(AppServer.getInstance())).run();
	}

	/** A planned shut-down time of the server's cluster stops its load balancer. */
	@Test
	void plannedShutDownStopsTheLoadBalancer() throws Exception {
		AppServer server = AppServer.getInstance();
		// The balancer must exist beforehand, or its absence afterwards would prove nothing.
		assertNotNull(server.getLoadBalancer());
		// The planned shut-down is ten minutes (600000 ms) ahead.
		ServerTestSupport.exec("update APPSERVERCLUSTER set TIMETOSHUTDOWN = ? where APPSERVERCLUSTER_ID = ?",
				new Timestamp(System.currentTimeMillis() + 600000L), server.getAppServerClusterID());

		try {
			runTask("TaskUpdateServerShutDownTime");

			assertNull(server.getLoadBalancer());
			assertNotNull(server.getServerShutDownTime());
		} finally {
			// the other tests of this server need its load balancer: it joins again (as slave, then master)
			ServerTestSupport.exec("update APPSERVERCLUSTER set TIMETOSHUTDOWN = null where APPSERVERCLUSTER_ID = ?", server.getAppServerClusterID());
			server.reStartLoadBalancerService(true);
		}
	}
}
