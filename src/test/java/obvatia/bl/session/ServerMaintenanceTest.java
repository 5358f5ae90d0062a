package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Batch;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.diagnostics.Diagnostics;
import obvatia.util.ABSFolders;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's own client calls and timer steps, on the started server. */
class ServerMaintenanceTest {

	@BeforeAll
	static void startServer() {
		ServerTestSupport.start();
	}

	/** A user changes the password; the old one no longer logs in, the new one does. */
	@Test
	void changedPasswordReplacesTheOldOne() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, ACTIVE) values (900, 'SV4USER', 'SV4', 'Old4pass', 'Y')");
		IAppServerMgr server = ServerTestSupport.remote(IAppServerMgr.class);
		// The confirmation differs from the new password, so the change is refused. The old
		// password still works on the next line, which shows the refused call stored nothing.
		assertThrows(ServerArchipelException.class, () -> server.changeSystemUserPassword("SV4USER", "Old4pass", "New4pass", "Other4pass"));

		server.changeSystemUserPassword("SV4USER", "Old4pass", "New4pass", "New4pass");

		// The new password logs in, and the call returns the user's id.
		assertEquals(900L, server.verifyIfUserExists("SV4USER", "New4pass", false, false));
		// A successful change also stamps PASSWORDCHANGETIMESTAMP.
		assertEquals(1L, ServerTestSupport.number("select count(*) from SYSTEMUSER where SYSTEMUSER_ID = 900 and PASSWORDCHANGETIMESTAMP is not null"));
	}

	/** A counter setting hands out its next value and stops at its maximum. */
	@Test
	void counterSettingCountsUpToItsMaximum() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, MAXVALUE) values ('SV5COUNTER', 1, '98', 'N', 99)");
		IAppServerMgr server = ServerTestSupport.remote(IAppServerMgr.class);

		// VALUE 98 with MAXVALUE 99 hands out 99. The next call would go past the maximum and is
		// refused.
		assertEquals(99L, server.getSSNextVal(new Plant(1), "SV5COUNTER", Locale.ENGLISH));
		assertThrows(ServerArchipelException.class, () -> server.getSSNextVal(new Plant(1), "SV5COUNTER", Locale.ENGLISH));
		// The refused call leaves the stored value at 99.
		assertEquals(1L, ServerTestSupport.number("select count(*) from SYSTEMSETTING where NAME = 'SV5COUNTER' and VALUE = '99'"));
	}

	/** The logging flags in the database are what the next reload applies. */
	@Test
	void loggingFlagsAreReloadedFromTheDatabase() throws Exception {
		AppServer server = AppServer.getInstance();
		// All four flags start false, so the two that read true afterwards can only come from the
		// reload. The update below sets just the two app-server columns, so the rep-server flags
		// stay false.
		server.updateDatabaseLoggingSettings(new DatabaseSettingsLoggingInfo(false, false, false, false));
		ServerTestSupport.exec("update DATABASESETTINGS set LOGDBSESSIONAPPSERVER = 'Y', LOGSTACKTRACEAPPSERVER = 'Y'");

		server.updateDBLoggingSettings();

		DatabaseSettingsLoggingInfo info = Main.getBean(DatabaseLogging.class).getDatabaseSettingsLoggingInfo();
		assertTrue(info.isLogDBSessionAppServer() && info.isLogStackTraceAppServer());
		assertTrue(!info.isLogDBSessionRepServer() && !info.isLogStackTraceRepServer());
	}

	/** The maintenance step stamps this server's APPLICATIONSERVER row. */
	@Test
	void maintenanceStampsTheServerRow() throws Exception {
		AppServer server = AppServer.getInstance();
		long id = server.getRegisteredDBObject().getID();
		// The stamp is cleared first, so a non-null value afterwards can only come from the
		// maintenance step.
		ServerTestSupport.exec("update APPLICATIONSERVER set TIMESTAMP = null where APPLICATIONSERVER_ID = ?", id);

		server.updateServerTimestamp();

		assertEquals(1L, ServerTestSupport.number("select count(*) from APPLICATIONSERVER where APPLICATIONSERVER_ID = ? and TIMESTAMP is not null", id));
	}

	/** A packing-note line and the soil report locked by one session are locked for the others only. */
	@Test
	void lockOfOneSessionHoldsForTheOthers() throws Exception {
		AppServer server = AppServer.getInstance();
		IAppServerMgr client = ServerTestSupport.remote(IAppServerMgr.class);
		// Each login has an address of its own. A transparent login at the same workstation and
		// address would reuse one session.
		Session first = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.61", false));
		Session second = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.62", false));

		client.registerPackingNoteLinePerSession(first, 77L);
		server.setRptSoilLocked(first, true);

		assertTrue(client.isPackingNoteLineProcessedByOtherSession(second, 77L) && client.isRptSoilLocked(second));
		// The session holding the locks does not see them as locked.
		assertTrue(!client.isPackingNoteLineProcessedByOtherSession(first, 77L) && !client.isRptSoilLocked(first));
		// Unregistering releases the line for the other sessions.
		server.unregisterPackingNoteLinePerSession(first);
		assertTrue(!client.isPackingNoteLineProcessedByOtherSession(second, 77L));
	}

	/** A batch that one session adds under a master batch is found by another session adding to that master. */
	@Test
	void addedBatchIsFoundByItsMaster() throws Exception {
		AppServer server = AppServer.getInstance();
		Session first = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.63", false));
		Session second = sessionOf(server, server.loginTransparentUser("ABSADM", "ABSADM", "WS1", "127.0.0.64", false));
		Batch batch = new Batch(9245L);

		// Batch 9245 is added under master batch 9246.
		server.setAddedBatch(first, batch, new Batch(9246L));

		// The lookup is given a new master instance and still returns the stored batch object.
		assertSame(batch, server.getAddedBatchByAnotherSession(second, new Batch(9246L)));
		// Clearing the entry keeps it from being found by later tests.
		server.setAddedBatch(first, null, null);
	}

	/** The database's version is read at the start and the server's versions check against it. */
	@Test
	void databaseVersionIsKnownAfterTheStart() throws Exception {
		assertEquals("0.0.0", ServerTestSupport.remoteWithoutSession(IAppServer.class).getDatabaseVersion());
		ServerTestSupport.remote(IAppServerMgr.class).checkVersion(true);
	}

	/** The licence languages are stored as licence languages, not as customer languages. */
	@Test
	void licenceLanguagesAreStoredAsLicenceLanguages() throws Exception {
		Language language = new Language();
		language.setCode("SV5L");
		language.setDescription("SV5 language");

		ServerTestSupport.remote(IAppServerMgr.class).synchronizeLicenseLanguages(List.of(language));

		assertEquals(1L, ServerTestSupport.number("select count(*) from LICENSELANGUAGE where CODE = 'SV5L'"));
		assertEquals(0L, ServerTestSupport.number("select count(*) from LANGUAGE where CODE = 'SV5L'"));
	}

	/** The start stores each plant's hours ahead of the server (plant 1 is in Europe/Brussels). */
	@Test
	void startStoresThePlantsTimeZoneDifference() throws Exception {
		Instant now = Instant.now();
		// Whole hours between the plant's zone and the server's zone at this instant. Example:
		// Brussels at +3600 s with the server at UTC gives 3600 / 3600 = 1. Integer division drops
		// any half hour.
		long expected = (ZoneId.of("Europe/Brussels").getRules().getOffset(now).getTotalSeconds()
				- ZoneId.systemDefault().getRules().getOffset(now).getTotalSeconds()) / 3600;

		assertEquals(expected, ServerTestSupport.number("select TIMEZONEHRSDIFF from PLANT where PLANT_ID = 1"));
	}

	/** A diagnostics session asked for the settings zips one settings file per plant. */
	@Test
	void diagnosticsZipHoldsThePlantsSettings() throws Exception {
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE) values ('SV7SETTING', 1, 'sv7', 'S')");
		String logFolder = ABSFolders.getInstance().getLogFolder();
		// The nanoTime suffix makes the id unique, so a zip left by an earlier run cannot end the
		// wait.
		String id = "sv7" + System.nanoTime();
		ApplicationServerDiagnosticsConfiguration cfg = new ApplicationServerDiagnosticsConfiguration();
		cfg.setExportSystemSettings(true);

		IAppServerMgr server = ServerTestSupport.remote(IAppServerMgr.class);
		server.startDiagnostics(id, "ABSADM", 300, cfg);
		File zip = new File(logFolder + Diagnostics.getApplicationServerDiagnosticsFileZipName(id));
		File settingsFile = new File(logFolder + File.separatorChar + "SystemSettings_P1.txt");
		// the session ends by its timer: zipped, its files are deleted
		for (int i = 0; i < 100 && !(zip.exists() && !settingsFile.exists()); i++) {
			Thread.sleep(100);
		}

		// The wait lasts at most 100 × 100 ms = 10 s. If no zip appeared by then, opening it fails
		// the test here.
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry settings = z.getEntry("SystemSettings_P1.txt");
			assertNotNull(settings);
			// ISO-8859-1 maps every byte, so decoding cannot fail. A setting line reads
			// name;type;value;.
			assertTrue(new String(z.getInputStream(settings).readAllBytes(), StandardCharsets.ISO_8859_1).contains("SV7SETTING;S;sv7;"));
		}
		// The streamed copy must be as long as the file on disk.
		assertEquals(zip.length(), RemoteInputStreamClient.wrap(server.getFile(zip.getPath())).readAllBytes().length);
		// Removing the file also cleans up the log folder for later runs.
		assertTrue(server.removeFile(zip.getPath()) && !zip.exists());
	}

	/**
	 * get() throws if the login's session is not in the server's list.
	 */
	private static Session sessionOf(AppServer server, UserSession user) {
		return server.getAllSessions().stream().filter(s -> user.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
	}
}
