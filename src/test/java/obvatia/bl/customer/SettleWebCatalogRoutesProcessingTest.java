/*
 * Builds a route numbered 1000 and a route numbered 12 on plant 1, each with a control of the
 * previous day at status 1. It runs the web-catalog settlement bean in a transaction for a process
 * coded SETTLEWEBCATALOGROUTES and checks which control changed.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;

/**
 * The scheduled settlement of the web-catalog routes (route number 1000) settles the plant's route controls
 * of past days that are still to settle, and leaves other routes alone.
 */
class SettleWebCatalogRoutesProcessingTest {

	@Test
	void pastWebCatalogRouteControlsAreSettled() throws Exception {
		// Subtracting one day in milliseconds puts the driving date in the past, so the control
		// falls among those still to settle.
		Date yesterday = new Date(System.currentTimeMillis() - 86_400_000L);
		ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9701, 1, 1000, 'Web catalog')");
		ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9702, 1, 12, 'Van 12')");
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9711, 1, 9701, ?, 1)", yesterday);
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9712, 1, 9702, ?, 1)", yesterday);

		// Plant 1 on the process matches the PLANT_ID of both seeded routes, so only the route
		// number can decide which control is settled.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setCode("SETTLEWEBCATALOGROUTES");
		plantProcess.setProcess(process);
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(SettleWebCatalogRoutesProcessing.class).runProcess(plantProcess);
			return null;
		});

		// 3 is the settled status for the web-catalog control, and 1 is the unchanged status of
		// the van route's control.
		assertEquals(3, ServerTestSupport.number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9711"));
		assertEquals(1, ServerTestSupport.number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9712"));
	}
}
