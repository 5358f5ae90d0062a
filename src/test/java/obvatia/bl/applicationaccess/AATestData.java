package obvatia.bl.applicationaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/** Rows for the application-access tests, written straight into the server's in-memory database. */
final class AATestData {

	private AATestData() {
	}

	static Connection db() throws Exception {
		ServerTestSupport.start();
		return DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
	}

	static void exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			s.executeUpdate();
		}
	}

	static long count(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** Runs the work in a session of plant 1, as the server runs a process or a client call. */
	static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			work.run();
		} finally {
			AppServer.endNestedSession();
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}
}
