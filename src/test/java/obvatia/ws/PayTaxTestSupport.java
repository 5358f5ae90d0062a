package obvatia.ws;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

/** Plant-1 settings for the tests of the gateway and tax clients. */
public final class PayTaxTestSupport {

	private PayTaxTestSupport() {
	}

	/** Plant 1 settings (replacing earlier values; whole numbers typed I), then the server's settings list is rebuilt. */
	public static void settings(String... namesAndValues) throws Exception {
		// Started first, because the setting rows and the rebuild both need the running server and
		// its database.
		ServerTestSupport.start();
		// Arguments are name-value pairs. An odd count fails on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Deleted first, so a setting that is set twice keeps one row.
			ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", namesAndValues[i]);
			ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')",
					namesAndValues[i], namesAndValues[i + 1], namesAndValues[i + 1].matches("-?\\d+") ? "I" : "S");
		}
		// Without the rebuild, the server keeps answering the earlier values.
		AppServer.getInstance().buildSystemSettingsList();
	}
}
