package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Rows for the garment tests, written straight into the server's in-memory database. */
final class GarmentTestData {

	private GarmentTestData() {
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

	static String string(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** A plant setting, replacing an earlier value. */
	static void setting(String name, String value) throws Exception {
		exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, 'S', 'Y')", name, value);
	}

	/** Runs the work in a session of plant 1, as the server runs a process or a client call. */
	static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		AppServer.startSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			work.run();
		} finally {
			AppServer.endSession();
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}
}
