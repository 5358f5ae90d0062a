/*
 * Runs the wearer clean-up job for plant 1 against rows inserted by plain SQL and checks what it
 * leaves in WEARER and in the plant process status. The settings are written through
 * GarmentTestData before any rows. The PlantProcess is built in memory with its plant, process
 * definition and last-run time. It is then handed to initialize before run, both on the same bean
 * inside one transaction. The first test checks inactivation by the age of a wearer's work orders.
 * The second checks the status a run ends with when a wearer has an old, customer-approved work
 * order with a line.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.Plant;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The scheduled clean-up inactivates the wearers of the plant that had no work order for
 * WEARERINACTIVEWITHNOCIRC days; wearers with a recent work order stay active.
 */
class ProcessCleanUpWearersTest {

	@Test
	void inactivatesWearersWithoutRecentWorkOrders() throws Exception {
		GarmentTestData.setting("WEARERINACTIVEWITHNOCIRC", "30");
		GarmentTestData.setting("WEARERDELETEWHENINACTIVE", "0");
		// Wearer 8601 gets no employment and so no work order. Wearer 8602 gets one below, entered
		// today, well inside the 30 days set above.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, PLANT_ID) values (8601, 8601, 'Idle Ltd', 1)");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE) values (8601, 8601, 1, 'Idle', ?)",
				Date.valueOf("2020-01-01"));
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE) values (8602, 8601, 2, 'Busy', ?)",
				Date.valueOf("2020-01-01"));
		// The work order reaches wearer 8602 through this employment row, named in the order's
		// WEAREREMPLOYMENT_LINK_ID.
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (8602, 8602)");
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WEAREREMPLOYMENT_LINK_ID, ENTRYDATE) values (8602, 8602, ?)",
				new Date(System.currentTimeMillis()));

		// Plant process, plant and process definition all use id 1, the plant the customer rows
		// were given.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setCode("CLEANUPWEARERS");
		process.setLogFileName("CleanUpWearers");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inTransaction(() -> {
			ProcessCleanUpWearers job = ServerTestSupport.bean(ProcessCleanUpWearers.class);
			job.initialize(plantProcess);
			job.run();
			return null;
		});

		// 8601 gets a DATEINACTIVE and 8602 keeps none. 8601's name still reads back, so its row
		// was inactivated, not removed.
		assertNotNull(GarmentTestData.string("select DATEINACTIVE from WEARER where WEARER_ID = 8601"));
		assertNull(GarmentTestData.string("select DATEINACTIVE from WEARER where WEARER_ID = 8602"));
		assertEquals("Idle", GarmentTestData.string("select NAME from WEARER where WEARER_ID = 8601"));
	}

	@Test
	void skippedWearerInTheFirstStepMarksTheRunWithErrors() throws Exception {
		GarmentTestData.setting("WEARERINACTIVEWITHNOCIRC", "30");
		// The delete setting is 99000 here, the same number used for every row this test inserts.
		GarmentTestData.setting("WEARERDELETEWHENINACTIVE", "99000");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, PLANT_ID) values (99000, 99000, 'Open Ltd', 1)");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE) values (99000, 99000, 1, 'Open', ?)",
				Date.valueOf("2020-01-01"));
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (99000, 99000)");
		// The order is dated 2020-01-01, far past the 30 days. It is approved by the customer, and
		// a line of quantity 1 follows.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WEAREREMPLOYMENT_LINK_ID, ENTRYDATE, APPROVEDBYCUSTOMER) values (99000, 99000, ?, 'Y')",
				Date.valueOf("2020-01-01"));
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED) values (99000, 99000, 1)");

		// Unlike the first test, no process code is set on the definition.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setLogFileName("CleanUpWearers");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		ServerTestSupport.inTransaction(() -> {
			ProcessCleanUpWearers job = ServerTestSupport.bean(ProcessCleanUpWearers.class);
			job.initialize(plantProcess);
			job.run();
			return null;
		});

		// The status is read from the same PlantProcess object given to initialize; 6 is the value
		// this run must end with.
		assertEquals(6, plantProcess.getStatus());
	}
}
