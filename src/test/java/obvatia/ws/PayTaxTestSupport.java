package obvatia.ws;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Settings, WEBSERVICELOG counts and a plant-1 session for the tests of the gateway and tax clients. */
public final class PayTaxTestSupport {

	private PayTaxTestSupport() {
	}

	public static void exec(String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
				PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			s.executeUpdate();
		}
	}

	public static long count(String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
				PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = s.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** Plant 1 settings (replacing earlier values), then the server's settings list is rebuilt. */
	public static void settings(String... namesAndValues) throws Exception {
		ServerTestSupport.start();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", namesAndValues[i]);
			exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, 'S', 'Y')",
					namesAndValues[i], namesAndValues[i + 1]);
		}
		AppServer.getInstance().buildSystemSettingsList();
	}

	public interface Work {
		void run() throws Exception;
	}

	/** Runs the work in a session of plant 1, as a client call or process runs. */
	public static void inPlantSession(Work work) throws Exception {
		ServerTestSupport.start();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			work.run();
		} finally {
			AppServer.endNestedSession();
		}
	}
}
