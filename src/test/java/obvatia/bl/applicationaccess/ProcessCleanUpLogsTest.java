/*
 * Seeds an old and a new general-log row, plus an old and a new process-log job, the old job with
 * one part and one line. It then runs the log clean-up job for plant 1 and checks which rows are
 * left. The job runs inside a plant session only, with no PlantProcessTransaction around it. Ages
 * are taken from the current clock through daysAgo, so the 60-day and 1-day rows fall clearly
 * either side of the 30-day limit.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The scheduled log clean-up deletes general-log rows and process logs older than
 * CLEANUPLOGDAYS / CLEANUPPROCESSLOGDAYS (30 days for plant 1) and keeps the recent ones.
 */
class ProcessCleanUpLogsTest {

	/**
	 * Whole days are subtracted as milliseconds. For 60 days that is 60 × 86,400,000 =
	 * 5,184,000,000 ms, which is above the int maximum of 2,147,483,647; the long literal makes
	 * the product long, so it does not overflow.
	 */
	private static Timestamp daysAgo(int days) {
		return new Timestamp(System.currentTimeMillis() - days * 86_400_000L);
	}

	@Test
	void deletesLogsOlderThanTheSettings() throws Exception {
		ServerTestSupport.exec("insert into ABSLOG (ABSLOG_ID, LOGTYPE, PLANT_ID, PRIORITY, MESSAGE, TIMESTAMP) values (9001, 1, 1, 1, 'old', ?)", daysAgo(60));
		ServerTestSupport.exec("insert into ABSLOG (ABSLOG_ID, LOGTYPE, PLANT_ID, PRIORITY, MESSAGE, TIMESTAMP) values (9002, 1, 1, 1, 'new', ?)", daysAgo(1));
		// The old job gets a part and a line below it, so deleting it must also reach those child
		// rows. The new job has no children.
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP) values (9001, 1, ?, ?)", daysAgo(60), daysAgo(60));
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME) values (9001, 9001, 'old')");
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE) values (9001, 9001, 1, 'old')");
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP) values (9002, 1, ?, ?)", daysAgo(1), daysAgo(1));

		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setCode("CLEANUPLOGS");
		process.setLogFileName("CleanUpLogs");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ProcessCleanUpLogs job = ServerTestSupport.bean(ProcessCleanUpLogs.class);
			job.initialize(plantProcess);
			job.run();
			return null;
		});

		assertEquals(0, ServerTestSupport.number("select count(*) from ABSLOG where ABSLOG_ID = 9001"));
		assertEquals(1, ServerTestSupport.number("select count(*) from ABSLOG where ABSLOG_ID = 9002"));
		assertEquals(0, ServerTestSupport.number("select count(*) from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = 9001"));
		// This count checks that deleting job 9001 also removed the line of its part.
		assertEquals(0, ServerTestSupport.number("select count(*) from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID = 9001"));
		assertEquals(1, ServerTestSupport.number("select count(*) from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = 9002"));
	}
}
