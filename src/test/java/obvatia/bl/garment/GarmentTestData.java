package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Rows for the garment tests, written straight into the server's in-memory database. */
public final class GarmentTestData {

	private GarmentTestData() {
	}

	public static String string(String sql, Object... params) throws Exception {
		try (Connection c = ServerTestSupport.db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** A plant setting (a whole number typed I, other text S), replacing an earlier value; the server reads its settings list again. */
	public static void setting(String name, String value) throws Exception {
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value,
				value.matches("-?\\d+") ? "I" : "S");
		AppServer.getInstance().buildSystemSettingsList();
	}
}
