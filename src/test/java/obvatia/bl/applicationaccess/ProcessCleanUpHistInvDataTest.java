/*
 * Seeds a plant setting that keeps one invoice period and two invoices of the same delivery
 * customer a month apart, each with one cost-centre history row. It then runs the clean-up job
 * directly, initialize then run, inside a plant session and a plant-process transaction. The
 * checks show that only the older invoice's history is removed, the temp table is left empty and
 * the older invoice's history status becomes 2.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * The clean-up of historical invoice data removes the cost-centre history of the invoices
 * older than the plant's KEEPHISTINVDATAPERIODS invoice periods (here 1: the customer's older of
 * two invoices), each in a transaction of its own, and empties its temp table.
 */
class ProcessCleanUpHistInvDataTest {

	@Test
	void costCentreHistoryOfListedInvoicesIsRemoved() throws Exception {
		// KEEPHISTINVDATAPERIODS 1 on invoice frequency 9201 means that, of the customer's two
		// invoices on that frequency, only the newest keeps its history.
		ServerTestSupport.exec("insert into PLANTINVOICEFREQUENCY (PLANT_ID, INVOICEFREQUENCY_ID, KEEPHISTINVDATAPERIODS) values (1, 9201, 1)");
		// The dates only need to order the two invoices. Two months back against one month back
		// makes 9201 the older one.
		ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DELTOCUSTOMER_LINK_ID, INVOICEFREQUENCY_ID)"
				+ " values (9201, 9201, ?, 9201, 9201)", Date.valueOf(LocalDate.now().minusMonths(2)));
		ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DELTOCUSTOMER_LINK_ID, INVOICEFREQUENCY_ID)"
				+ " values (9202, 9202, ?, 9201, 9201)", Date.valueOf(LocalDate.now().minusMonths(1)));
		ServerTestSupport.exec("insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID) values (9201, 9201)");
		ServerTestSupport.exec("insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID) values (9202, 9202)");

		// The job is given the plant process through initialize before run is called. That is the
		// same order the other job tests here use.
		PlantProcess plantProcess = new PlantProcess(9201);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9201);
		process.setCode("CLEANUPHISTINVDATA");
		process.setLogFileName("CleanUpHistInvData");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
				ProcessCleanUpHistInvData job = ServerTestSupport.bean(ProcessCleanUpHistInvData.class);
				job.initialize(plantProcess);
				job.run();
			});
			return null;
		});

		// Row 9202 surviving shows that the cut keeps the newest period rather than deleting all
		// history of the customer.
		assertEquals(0, ServerTestSupport.number("select count(*) from COSTCENTERHISTINVDATA where INVOICEHEADER_ID = 9201"));
		assertEquals(1, ServerTestSupport.number("select count(*) from COSTCENTERHISTINVDATA where INVOICEHEADER_ID = 9202"));
		// An empty TMP_IH_CLEANUPHISTINVDATA shows that the job clears its working rows once it is
		// done.
		assertEquals(0, ServerTestSupport.number("select count(*) from TMP_IH_CLEANUPHISTINVDATA"));
		assertEquals(2, ServerTestSupport.number("select COSTCENTERHISTINVDATASTATUS from INVOICEHEADER where INVOICEHEADER_ID = 9201"));
	}
}
