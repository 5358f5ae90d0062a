package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.util.Properties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Rows for the garment tests, written straight into the server's in-memory database. */
public final class GarmentTestData {

	private GarmentTestData() {
	}

	public static Connection db() throws Exception {
		ServerTestSupport.start();
		return DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
	}

	public static void exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			s.executeUpdate();
		}
	}

	public static String string(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** A plant setting (a whole number typed I, other text S), replacing an earlier value; the server reads its settings list again. */
	public static void setting(String name, String value) throws Exception {
		exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value,
				value.matches("-?\\d+") ? "I" : "S");
		AppServer.getInstance().buildSystemSettingsList();
	}

	/**
	 * Runs the work in a session of plant 1 and a server transaction committed at its end, as
	 * the server runs a process or a client call (the start leaves its own session bound, so
	 * both are nested).
	 */
	public static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		Properties label = new Properties();
		label.setProperty("scope", "test");
		Transaction trans = new Transaction(label);
		AppServer.startNestedTransaction(trans);
		try {
			work.run();
			Transaction.commit();
		} finally {
			AppServer.endNestedTransaction();
			trans.getInternalConnection().close();
			AppServer.endNestedSession();
		}
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
