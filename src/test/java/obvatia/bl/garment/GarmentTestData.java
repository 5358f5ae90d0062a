package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/** Rows for the garment tests, written straight into the server's in-memory database. */
public final class GarmentTestData {

	private GarmentTestData() {
	}

	/**
	 * Returns the first column of the first row as text, or null when there is no row; params are
	 * bound in order from index 1.
	 */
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
		// Deleting first lets a setting be set again without leaving two rows of the same name.
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
		// For example, "0" or "-5" is stored as I, while a directory path is stored as S.
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value,
				value.matches("-?\\d+") ? "I" : "S");
		// The server works from its built settings list, so a changed row has no effect until the
		// list is rebuilt.
		AppServer.getInstance().buildSystemSettingsList();
	}

	/**
	 * Runs a plant process of plant 1 from the start, as the master's scheduler does: a PLANTPROCESS
	 * row of the seeded process code is put in, started through {@code AppServer.startProcess} once the
	 * server is master, and its status is answered when the run has ended.
	 */
	public static int runPlantProcess(long plantProcessId, String processCode) throws Exception {
		return runPlantProcess(plantProcessId, processCode, null);
	}

	/** As runPlantProcess(plantProcessId, processCode), the plant process with the process-log job absLogProcessJobId. */
	public static int runPlantProcess(long plantProcessId, String processCode, Long absLogProcessJobId) throws Exception {
		ServerTestSupport.start();
		// Removing an earlier row lets the same id be run again.
		ServerTestSupport.exec("delete from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessId);
		ServerTestSupport.exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, STARTTIME, "
				+ "SCHEDULEDDATETIME, STATUS_ID, ACTIVE, ABSLOGPROCESSJOB_ID) values (?, 1, (select PROCESS_ID from PROCESS where CODE = ?), 1, 20, TIME '01:30:00', "
				+ "TIMESTAMP '2026-01-01 01:30:00', 0, 'Y', ?)", plantProcessId, processCode, absLogProcessJobId);
		AppServer appServer = AppServer.getInstance();
		ServerTestSupport.waitUntilMaster();
		// Runs already recorded are counted first, so the wait below ends only on a new ended run.
		long runs = ServerTestSupport.number("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ?", plantProcessId);
		// One 60-second deadline covers both loops. If startProcess keeps answering null, the
		// second loop throws once no new run has ended.
		long deadline = System.currentTimeMillis() + 60_000;
		// a master that has just taken its role may not know the cluster's executors yet: it answers null
		while (appServer.startProcess(new Timestamp(System.currentTimeMillis()), load(plantProcessId), true) == null
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(1000);
		}
		while (ServerTestSupport.number("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ? and ENDTIMESTAMP is not null",
				plantProcessId) <= runs) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("no ended run of plant process " + plantProcessId);
			}
			Thread.sleep(200);
		}
		// The process is reloaded to read the status that the run wrote.
		return load(plantProcessId).getStatus();
	}

	private static PlantProcess load(long id) throws Exception {
		PlantProcess plantProcess = new PlantProcess(id);
		ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess));
		return plantProcess;
	}
}
