/*
 * Seeds one unsettled route control dated yesterday with one pending route transaction. It then
 * runs the settlement process for plant 1 through the scheduled-process runner, inside a plant
 * session and a plant-process transaction. Finally it reads both rows back to check their
 * statuses.
 */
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
 * The automatic settlement completes the settlement of the plant's unsettled route controls
 * of past days: their pending route transactions are approved and the route control is settled.
 */
class ProcessAutomaticSettlementTest {

	@Test
	void pastRouteControlIsSettled() throws Exception {
		// The driving date is one day before today, so the route control falls on a past day.
		// SETTLEMENTSTATUS 0 is the state the run starts from.
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9931, 1, 9931, ?, 0)",
				Date.valueOf(LocalDate.now().minusDays(1)));
		ServerTestSupport.exec("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, APPROVALSTATUS) values (9931, 9931, 0)");

		// The process definition's code and log file name are set by hand on a new object, and the
		// runner is handed this plant process as built here.
		PlantProcess plantProcess = new PlantProcess(9931);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9931);
		process.setCode("AUTOMATICSETTLEMENT");
		process.setLogFileName("AutomaticSettlement");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(ScheduledProcessRunnerWithLog.class)
					.runProcess(plantProcess, ServerTestSupport.bean(ProcessAutomaticSettlement.class)));
			return null;
		});

		// The approval status is expected to go from 0 to 1 and the settlement status from 0 to 3.
		assertEquals(1, ServerTestSupport.number("select APPROVALSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 9931"));
		assertEquals(3, ServerTestSupport.number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9931"));
	}
}
