/*
 * Seeds a batch-control row in status 4 and one QUOTATION transaction-log entry, also in status 4.
 * It calls execute with a log file made for the plant process and ends the log after execute
 * returns, all inside a plant session and a plant-process transaction.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The import of the Vertex batch (BCI) results finalizes a failed quotation batch of the
 * plant: batch-control status 7, the route-control extra info of the batch set to tax error (3).
 */
class ProcessImportVertexBCITaxResponseTest {

	@Test
	void failedQuotationBatchIsFinalized() throws Exception {
		// No ROUTECONTROLEXTRAINFO row is seeded, yet the last check reads route control 9801, the
		// same value logged below as the document number '9801'.
		ServerTestSupport.exec("insert into VERTEXBATCHCONTROL (BATCHID, BATCHSTATUS, PLANT_ID) values (9801, 4, 1)");
		ServerTestSupport.exec("insert into VERTEXTRANSACTIONLOG (VERTEXTRANSACTIONLOG_ID, BATCHID, MESSAGETYPE, DOCUMENTNUMBER, STATUS)"
				+ " values (9801, 9801, 'QUOTATION', '9801', 4)");

		PlantProcess plantProcess = new PlantProcess(9801);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9801);
		process.setCode("IMPORTVERTEXBCI");
		process.setLogFileName("ImportVertexBCI");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
				// The log file is built here with a null second argument. end is called only after
				// execute returns, so it closes the log once the run has written to it.
				ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, null);
				ServerTestSupport.bean(ProcessImportVertexBCITaxResponse.class).execute(plantProcess, log);
				log.end();
			});
			return null;
		});

		assertEquals(7, ServerTestSupport.number("select BATCHSTATUS from VERTEXBATCHCONTROL where BATCHID = 9801"));
		assertEquals(3, ServerTestSupport.number("select TAXSTATUS from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 9801"));
	}
}
