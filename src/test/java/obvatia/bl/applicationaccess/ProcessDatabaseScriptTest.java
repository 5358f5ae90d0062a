/*
 * Stores a two-statement script in DATABASESCRIPT and attaches it to a plant process as its
 * scheduled script. It then runs ProcessDatabaseScript with a callback and type 2 inside a plant
 * session and a plant-process transaction. The two ABSLOG rows it touches, one updated and one
 * deleted, show that both statements ran.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.Test;

/**
 * The scheduled script of a plant process (type 2) is loaded from DATABASESCRIPT and each of
 * its statements runs, in the process's transaction as the dispatcher opens it.
 */
class ProcessDatabaseScriptTest {

	@Test
	void runsTheScheduledScriptOfThePlantProcess() throws Exception {
		ServerTestSupport.exec("insert into ABSLOG (ABSLOG_ID, LOGTYPE, PLANT_ID, PRIORITY, MESSAGE) values (9101, 1, 1, 1, 'before')");
		ServerTestSupport.exec("insert into ABSLOG (ABSLOG_ID, LOGTYPE, PLANT_ID, PRIORITY, MESSAGE) values (9102, 1, 1, 1, 'gone')");
		// The script holds two statements separated by a semicolon and a newline. If only the
		// first ran, row 9102 would still exist and the second check would fail.
		ServerTestSupport.exec("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT) values (9101, 'TESTSCR', 'Test script', ?)",
				"update ABSLOG set MESSAGE = 'after' where ABSLOG_ID = 9101;\ndelete from ABSLOG where ABSLOG_ID = 9102;");

		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setCode("SCHEDULEDSCRIPT");
		process.setLogFileName("DatabaseScripts");
		plantProcess.setProcess(process);
		// The plant process carries only the script's id, so the run has to read the script text
		// from the row inserted above.
		plantProcess.setScheduledScript(new DatabaseScript(9101));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() ->
					ServerTestSupport.bean(ProcessDatabaseScript.class).run(new CallbackObject("AA15"), plantProcess, 2));
			return null;
		});

		assertEquals(1, ServerTestSupport.number("select count(*) from ABSLOG where ABSLOG_ID = 9101 and MESSAGE = 'after'"));
		assertEquals(0, ServerTestSupport.number("select count(*) from ABSLOG where ABSLOG_ID = 9102"));
	}
}
