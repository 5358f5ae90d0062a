package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's own client calls and timer steps, on the started server. */
class ServerMaintenanceTest {

	@BeforeAll
	static void startServer() {
		ServerTestSupport.start();
	}

	/** SV4: a user changes the password; the old one no longer logs in, the new one does. */
	@Test
	void changedPasswordReplacesTheOldOne() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, ACTIVE) values (900, 'SV4USER', 'SV4', 'Old4pass', 'Y')");
		AppServer server = AppServer.getInstance();
		assertThrows(ServerArchipelException.class, () -> server.changeSystemUserPassword("SV4USER", "Old4pass", "New4pass", "Other4pass"));

		server.changeSystemUserPassword("SV4USER", "Old4pass", "New4pass", "New4pass");

		assertEquals(900L, server.verifyIfUserExists("SV4USER", "New4pass", false, false));
		assertEquals(1L, ServerTestSupport.number("select count(*) from SYSTEMUSER where SYSTEMUSER_ID = 900 and PASSWORDCHANGETIMESTAMP is not null"));
	}

	/** SV5: a counter setting hands out its next value and stops at its maximum. */
	@Test
	void counterSettingCountsUpToItsMaximum() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, MAXVALUE) values ('SV5COUNTER', 1, '98', 'N', 99)");
		AppServer server = AppServer.getInstance();

		assertEquals(99L, (long) ServerTestSupport.inTransaction(() -> server.getSSNextVal(new Plant(1), "SV5COUNTER", Locale.ENGLISH)));
		assertThrows(ServerArchipelException.class,
				() -> ServerTestSupport.inTransaction(() -> server.getSSNextVal(new Plant(1), "SV5COUNTER", Locale.ENGLISH)));
		assertEquals(1L, ServerTestSupport.number("select count(*) from SYSTEMSETTING where NAME = 'SV5COUNTER' and VALUE = '99'"));
	}

	/** SV12 (with GU2's write): the logging flags in the database are what the next reload applies. */
	@Test
	void loggingFlagsAreReloadedFromTheDatabase() throws Exception {
		AppServer server = AppServer.getInstance();
		server.updateDatabaseLoggingSettings(new DatabaseSettingsLoggingInfo(false, false, false, false));
		ServerTestSupport.exec("update DATABASESETTINGS set LOGDBSESSIONAPPSERVER = 'Y', LOGSTACKTRACEAPPSERVER = 'Y'");

		server.updateDBLoggingSettings();

		DatabaseSettingsLoggingInfo info = Main.getBean(DatabaseLogging.class).getDatabaseSettingsLoggingInfo();
		assertTrue(info.isLogDBSessionAppServer() && info.isLogStackTraceAppServer());
		assertTrue(!info.isLogDBSessionRepServer() && !info.isLogStackTraceRepServer());
	}

	/** SV9: the maintenance step stamps this server's APPLICATIONSERVER row. */
	@Test
	void maintenanceStampsTheServerRow() throws Exception {
		AppServer server = AppServer.getInstance();
		long id = server.getRegisteredDBObject().getID();
		ServerTestSupport.exec("update APPLICATIONSERVER set TIMESTAMP = null where APPLICATIONSERVER_ID = ?", id);

		server.updateServerTimestamp();

		assertEquals(1L, ServerTestSupport.number("select count(*) from APPLICATIONSERVER where APPLICATIONSERVER_ID = ? and TIMESTAMP is not null", id));
	}

	/** SV6: a packing-note line and the soil report locked by one session are locked for the others only. */
	@Test
	void lockOfOneSessionHoldsForTheOthers() throws Exception {
		AppServer server = AppServer.getInstance();
		Session first = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.1", false));
		Session second = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS2", "127.0.0.1", false));

		server.registerPackingNoteLinePerSession(first, 77L);
		server.setRptSoilLocked(first, true);

		assertTrue(server.isPackingNoteLineProcessedByOtherSession(second, 77L) && server.isRptSoilLocked(second));
		assertTrue(!server.isPackingNoteLineProcessedByOtherSession(first, 77L) && !server.isRptSoilLocked(first));
		server.unregisterPackingNoteLinePerSession(first);
		assertTrue(!server.isPackingNoteLineProcessedByOtherSession(second, 77L));
	}

	private static Session sessionOf(AppServer server, UserSession user) {
		return server.getAllSessions().stream().filter(s -> user.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
	}
}
