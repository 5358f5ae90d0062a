/*
 * Seeds one unprinted work order for business unit 1 and runs the pick-order job, initialize then
 * run, inside a plant session and a plant-process transaction. It then checks the print stamp and
 * the report parameters.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The pick-order printing prints the plant's unprinted work orders (created over five
 * minutes ago) through the report server, stamps them with the print time and clears the run's
 * report parameters.
 */
class ProcessPrintPickOrdersTest {

	@Test
	void unprintedWorkOrdersArePrintedAndStamped() throws Exception {
		// The timestamp is one hour back (3,600,000 ms), well past the five-minute age the job
		// requires. A row created just now would be skipped.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, WORKORDERPRINTED, TIMESTAMP)"
				+ " values (9921, 9921, 1, 'N', ?)", new Timestamp(System.currentTimeMillis() - 3_600_000L));

		PlantProcess plantProcess = new PlantProcess(9921);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9921);
		process.setCode("PRINTPICKORDERS");
		process.setLogFileName("PrintPickOrders");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
				ProcessPrintPickOrders job = ServerTestSupport.bean(ProcessPrintPickOrders.class);
				job.initialize(plantProcess);
				job.run();
			});
			return null;
		});

		// After the run, no REPORTPARAM row may still hold the work-order id 9921 as NUMBER_VALUE.
		assertEquals(1, ServerTestSupport.number("select count(*) from WORKORDER where WORKORDER_ID = 9921 and EXTERNALPRINTTIMESTAMP is not null"));
		assertEquals(0, ServerTestSupport.number("select count(*) from REPORTPARAM where NUMBER_VALUE = 9921"));
	}
}
