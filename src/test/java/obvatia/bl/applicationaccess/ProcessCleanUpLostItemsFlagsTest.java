package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * The lost-items clean-up removes the flag of a unique item whose wearer's lost-item report
 * (status 1 or 2) carries that flag; other flags stay. Its second step, the MERGE that marks old
 * reports as not found (PDLostItemsHistory), binds a date in
 * {@code ? - LOSTITEMFLAGDAYS}: H2 types that parameter after the VARCHAR setting and refuses the
 * subtraction ("Feature not supported: CHARACTER VARYING -") as soon as a wearer has a
 * REMOVELOSTITEMFLAGDAYS customer setting, so that step runs here only without one (0 updated).
 */
class ProcessCleanUpLostItemsFlagsTest {

	@Test
	void flagOfReportedLostItemIsRemoved() throws Exception {
		Date start = Date.valueOf(LocalDate.now().minusDays(10));
		// The item belongs to wearer 9301 through WEARERINVENTORY and WEAREREMPLOYMENT, which ties
		// it to the wearer's lost-item report.
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (9301, 9301)");
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (9301, 9301)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, WEARERINVENTORY_ID) values (9301, 'LOST9301', 9301)");
		ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9301, 9301, ?)", start);
		// Flag 9302 is not the report's flag, so it must stay.
		ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9301, 9302, ?)", start);
		// Status 1 with LOSTITEMFLAG_ID 9301: the report carries flag 9301. No
		// REMOVELOSTITEMFLAGDAYS setting is inserted, since with one H2 refuses the date
		// subtraction of the MERGE step.
		ServerTestSupport.exec("insert into LOSTITEMSHISTORY (LOSTITEMSHISTORY_ID, WEARER_ID, STARTDATE, LOSTITEMFLAG_ID, STATUS) values (9301, 9301, ?, 9301, 1)", start);

		PlantProcess plantProcess = new PlantProcess(9301);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9301);
		process.setCode("CLEANUPLOSTITEMSFLAGS");
		process.setLogFileName("CleanUpLostItemsFlags");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(ScheduledProcessRunnerWithLog.class)
					.runProcess(plantProcess, ServerTestSupport.bean(ProcessCleanUpLostItemsFlags.class)));
			return null;
		});

		// Removed: the flag that the report carries.
		assertEquals(0, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9301 and FLAG_ID = 9301"));
		assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9301 and FLAG_ID = 9302"));
	}
}
