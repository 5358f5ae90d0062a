package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.loadbalancer.IMasterAppServer;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs LB1-LB3 and the dispatch of TaskScheduledProcessExecution: on a single server the load
 * balancer becomes master; a plant process of the seed data (PLANTPROCESS 1, CLEANUPLOGS of
 * plant 1) started through it runs on this server, its class is dispatched by process code, and
 * its history row is written.
 */
class PlantProcessDispatchTest {

	@Test
	void seededProcessIsDispatchedAndItsHistoryWritten() throws Exception {
		ServerTestSupport.start();
		AppServer appServer = AppServer.getInstance();
		waitUntilMaster(appServer);
		// the start leaves the server session bound to this thread
		PlantProcess plantProcess = load(1L);
		assertEquals("CLEANUPLOGS", plantProcess.getProcess().getCode());

		assertNotNull(appServer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, true),
				"the master answers with its heart beat");

		List<PlantProcessHistory> history = waitForEndedRun(plantProcess.getID());
		PlantProcessHistory run = history.get(history.size() - 1);
		assertNotNull(run.getStartTimestamp());
		assertNotNull(run.getEndTimestamp());

		assertEquals(PlantProcess.STATUS_OK, load(1L).getStatus(), "the log clean-up ended OK");
	}

	/** On a single server the load balancer takes the master role (about 30 s after the start). */
	private static void waitUntilMaster(AppServer appServer) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 90_000;
		while (!(appServer.getLoadBalancer() instanceof IMasterAppServer)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the load balancer did not become master: " + appServer.getLoadBalancer());
			}
			Thread.sleep(500);
		}
	}

	private static PlantProcess load(long id) throws Exception {
		PlantProcess plantProcess = new PlantProcess(id);
		ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess));
		return plantProcess;
	}

	private static List<PlantProcessHistory> waitForEndedRun(long plantProcessId) throws Exception {
		IPDPlantProcessHistory pd = ServerTestSupport.bean(IPDPlantProcessHistory.class);
		long deadline = System.currentTimeMillis() + 30_000;
		while (true) {
			List<List<PlantProcessHistory>> read = new java.util.ArrayList<>();
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> read.add(pd.getHistoryForPlantProcess(plantProcessId)));
			List<PlantProcessHistory> history = read.get(0);
			if (!history.isEmpty() && history.get(history.size() - 1).getEndTimestamp() != null) {
				return history;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("no ended run of plant process " + plantProcessId + ": " + history.size() + " rows");
			}
			Thread.sleep(200);
		}
	}
}
