package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;

/**
 * CU1 and CU2: the scheduled settlement of today's subcontractor and web-catalog routes selects the
 * plant's open route controls of route 9000 and ends without failing when none is open.
 */
class SettleRoutesProcessingTest {

	private static PlantProcess plantProcess() {
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setLogFileName("CompleteSettlement");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		return plantProcess;
	}

	@Test
	void subcontractorRoutesRunEndsWithoutFailure() throws Exception {
		PlantProcess plantProcess = plantProcess();
		CustomerTestData.inPlantSession(() -> ServerTestSupport.bean(SettleSubcontractorRoutesProcessing.class).runProcess(plantProcess));
		assertNotEquals(3, plantProcess.getStatus());
	}

	@Test
	void webCatalogRoutesRunEndsWithoutFailure() throws Exception {
		PlantProcess plantProcess = plantProcess();
		CustomerTestData.inPlantSession(() -> ServerTestSupport.bean(SettleWebCatalogRoutesProcessing.class).runProcess(plantProcess));
		assertNotEquals(3, plantProcess.getStatus());
	}
}
