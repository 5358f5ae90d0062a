package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.MonitorSlaveForProcessExecution;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;

/**
 * The load balancer, the scheduling of plant processes and the dispatch of TaskScheduledProcessExecution: on a single
 * server the load balancer becomes master; a plant process of the seed data (PLANTPROCESS 1,
 * CLEANUPLOGS of plant 1) started through it runs on this server, its class is dispatched by
 * process code, and its history row is written with the status the run ended with.
 */
public class PlantProcessDispatchTest {

	/**
	 * The latch is static and counted down once: only the first run of the script blocks.
	 */
	private static final CountDownLatch busy = new CountDownLatch(1);

	/** Stand-in of a long step of a process, once: busy until its thread is interrupted, the interrupt left set. */
	public static int busyUntilInterrupted() {
		// Later calls return at once, so a restarted run would not block again.
		if (busy.getCount() == 0) {
			return 0;
		}
		busy.countDown();
		// The 20 s cap ends the loop even if the interrupt never comes.
		long deadline = System.currentTimeMillis() + 20_000;
		// isInterrupted does not clear the flag, so the interrupt stays set for the caller.
		// parkNanos returns at once while the thread is interrupted.
		while (!Thread.currentThread().isInterrupted() && System.currentTimeMillis() < deadline) {
			LockSupport.parkNanos(10_000_000L);
		}
		return 0;
	}

	@Test
	void seededProcessIsDispatchedAndItsHistoryWritten() throws Exception {
		ServerTestSupport.start();
		AppServer appServer = AppServer.getInstance();
		// Processes are started through the master, so the test waits until this server is one.
		ServerTestSupport.waitUntilMaster();
		// the start leaves the server session bound to this thread
		PlantProcess plantProcess = load(1L);
		assertEquals("CLEANUPLOGS", plantProcess.getProcess().getCode());

		assertNotNull(appServer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, true),
				"the master answers with its heart beat");

		List<PlantProcessHistory> history = waitForEndedRun(plantProcess.getID());
		// The last history row is the latest run.
		PlantProcessHistory run = history.get(history.size() - 1);
		assertNotNull(run.getStartTimestamp());
		assertNotNull(run.getEndTimestamp());
		assertEquals(PlantProcess.STATUS_OK, run.getStatus(), "the run's history ends OK");

		assertEquals(PlantProcess.STATUS_OK, load(1L).getStatus(), "the log clean-up ended OK");
	}

	/** A process that sets its end status itself (2 when the route statuses are filled) keeps it. */
	@Test
	void statusThatTheProcessSetsIsStored() throws Exception {
		ServerTestSupport.start();
		AppServer appServer = AppServer.getInstance();
		ServerTestSupport.waitUntilMaster();
		// The process class is dispatched by this code. BUINSESSION is 'N', as the column is
		// named.
		ServerTestSupport.exec("insert into PROCESS (PROCESS_ID, CODE, DESCRIPTION, LOGFILENAME, BUINSESSION) values (9241, 'FILLROUTESTATUSCONTROL', 'Fill route status control', 'FillRouteStatusControl', 'N')");
		// The row is inactive and scheduled a day ahead, so only the explicit start below runs it.
		ServerTestSupport.exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS_ID, ACTIVE)"
				+ " values (9241, 1, 9241, 1, 20, ?, 0, 'N')", new Timestamp(System.currentTimeMillis() + 86_400_000L));

		appServer.startProcess(new Timestamp(System.currentTimeMillis()), load(9241L), true);

		List<PlantProcessHistory> history = waitForEndedRun(9241L);
		assertEquals(PlantProcess.STATUS_OK, load(9241L).getStatus());
		// There is a single run, so its history is the first row.
		assertEquals(PlantProcess.STATUS_OK, history.get(0).getStatus());
	}

	/** A process made inactive is no longer scheduled at the next resynchronisation. */
	@Test
	void inactiveProcessIsUnscheduled() throws Exception {
		ServerTestSupport.start();
		AppServer appServer = AppServer.getInstance();
		ServerTestSupport.waitUntilMaster();
		// The row is active but a day ahead: it gets scheduled without running during the test.
		ServerTestSupport.exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS_ID, ACTIVE)"
				+ " values (9242, 1, 1, 1, 20, ?, 0, 'Y')", new Timestamp(System.currentTimeMillis() + 86_400_000L));
		// The resynchronisation rereads the rows, which is why the update at 619 is seen.
		appServer.updateServerScheduledProcessesList();
		assertTrue(isScheduled(appServer, 9242L));

		ServerTestSupport.exec("update PLANTPROCESS set ACTIVE = 'N' where PLANTPROCESS_ID = 9242");
		appServer.updateServerScheduledProcessesList();

		assertFalse(isScheduled(appServer, 9242L));
	}

	/** Killing a process that already ended OK leaves it OK. */
	@Test
	void killOfAnEndedProcessKeepsItsStatus() throws Exception {
		// The row already carries its ended status, which the kill must leave as it is.
		ServerTestSupport.exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS_ID, ACTIVE)"
				+ " values (9243, 1, 1, 1, 20, ?, 2, 'N')", new Timestamp(System.currentTimeMillis() + 86_400_000L));

		AppServer.getInstance().killProcess(9243L);

		assertEquals(2L, ServerTestSupport.number("select STATUS_ID from PLANTPROCESS where PLANTPROCESS_ID = 9243"));
	}

	/**
	 * A running process (a scheduled script busy in its statement) that is killed ends failed,
	 * leaves the master's watch, and the master's next round does not run it again.
	 */
	@Test
	void killedRunningProcessEndsFailedAndIsNotRunAgain() throws Exception {
		ServerTestSupport.waitUntilMaster();
		AppServer appServer = AppServer.getInstance();
		// The database alias lets the script's call run busyUntilInterrupted on the process's
		// thread.
		ServerTestSupport.exec("create alias if not exists TEST_BUSY_UNTIL_INTERRUPTED for '" + PlantProcessDispatchTest.class.getName() + ".busyUntilInterrupted'");
		ServerTestSupport.exec("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT) values (94610, 'BUSY', 'Busy', 'call TEST_BUSY_UNTIL_INTERRUPTED()')");
		ServerTestSupport.exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, SCHEDULEDSCRIPT_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS_ID, ACTIVE)"
				+ " values (94610, 1, 16, 1, 94610, 20, ?, 0, 'N')", new Timestamp(System.currentTimeMillis() + 86_400_000L));
		appServer.startProcess(new Timestamp(System.currentTimeMillis()), load(94610L), true);
		// Waiting on the latch makes the kill hit a running process, not one still starting.
		assertTrue(busy.await(30, TimeUnit.SECONDS), "the process is running");

		appServer.killProcess(94610L);

		IMasterAppServer master = (IMasterAppServer) appServer.getLoadBalancer();
		FailOverProcess watched = new FailOverProcess(94610L);
		long deadline = System.currentTimeMillis() + 10_000;
		// The kill ends the run asynchronously, so the watch is polled for up to 10 s.
		while (master.getRunningProcesses().containsKey(watched) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertFalse(master.getRunningProcesses().containsKey(watched), "the killed run left the master's watch");
		// the master's 30 s round over its watched processes, run once now
		ServerTestSupport.bean(LoadBalancerMgr.class).monitorSlaveForProcessExecution(master, new MonitorSlaveForProcessExecution(master));
		assertFalse(master.getRunningProcesses().containsKey(watched), "the master's round started it again");
		assertEquals(PlantProcess.STATUS_FAILED, ServerTestSupport.number("select STATUS_ID from PLANTPROCESS where PLANTPROCESS_ID = 94610"));
		// There is exactly one history row, the killed run; a restart would add a second.
		assertEquals(1, ServerTestSupport.number("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 94610"));
	}

	/** A start interrupted while it waits for the master's start lock leaves that lock single. */
	@Test
	void interruptedStartLeavesTheStartLockSingle() throws Exception {
		ServerTestSupport.waitUntilMaster();
		IMasterAppServer master = (IMasterAppServer) AppServer.getInstance().getLoadBalancer();
		// The field is static, so it is read with get(null).
		Field field = LoadBalancerMaster.class.getDeclaredField("lock");
		field.setAccessible(true);
		Semaphore lock = (Semaphore) field.get(null);
		PlantProcess plantProcess = load(1L);
		Thread start = new Thread(() -> {
			try {
				master.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, false);
			} catch (Exception e) {
				// the outcome of the start is not what is tested
			}
		});
		// Holding the permit makes the start queue behind it.
		lock.acquire();
		try {
			start.start();
			long deadline = System.currentTimeMillis() + 10_000;
			// The interrupt must land while the start waits in the acquire, hence the wait for a
			// queued thread.
			while (!lock.hasQueuedThreads() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			start.interrupt();
			start.join(10_000);
		} finally {
			// The release runs in finally. If the interrupted start had released a permit it never
			// got, the count would end above 1.
			lock.release();
		}

		assertEquals(1, lock.availablePermits());
	}

	/** An interrupt neither ends the master's watch over the running processes nor makes it poll without pause. */
	@Test
	void interruptedProcessWatchKeepsItsPace() throws Exception {
		ServerTestSupport.start();
		AtomicInteger rounds = new AtomicInteger();
		IMasterAppServer master = (IMasterAppServer) Proxy.newProxyInstance(IMasterAppServer.class.getClassLoader(),
				new Class<?>[] { IMasterAppServer.class }, (proxy, method, args) -> {
					if (method.getName().equals("getRunningProcesses")) {
						rounds.incrementAndGet();
					}
					return null;
				});
		MonitorSlaveForProcessExecution monitor = new MonitorSlaveForProcessExecution(master);
		Thread thread = new Thread(monitor);
		thread.start();
		long deadline = System.currentTimeMillis() + 10_000;
		while (rounds.get() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// The pause lets any rounds that follow straight after the first show up in the count.
		Thread.sleep(200);

		thread.interrupt();
		// A watch that lost its pause would run many rounds in these 500 ms.
		Thread.sleep(500);

		try {
			assertTrue(thread.isAlive(), "the watch ended on the interrupt");
			// At most the first round and one more are allowed.
			assertTrue(rounds.get() <= 2, "rounds without pause: " + rounds.get());
		} finally {
			// Stopping and joining in finally keeps the thread from outliving the test.
			monitor.stop();
			thread.join(10_000);
		}
	}

	private static boolean isScheduled(AppServer appServer, long plantProcessId) throws Exception {
		Field field = AppServer.class.getDeclaredField("scheduledProcesses");
		field.setAccessible(true);
		Map<?, ?> scheduled = (Map<?, ?>) field.get(appServer);
		// A null map counts as nothing scheduled.
		return scheduled != null && scheduled.containsKey(plantProcessId);
	}

	private static PlantProcess load(long id) throws Exception {
		PlantProcess plantProcess = new PlantProcess(id);
		// The load runs inside a plant process transaction, as the bean requires.
		ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess));
		return plantProcess;
	}

	private static List<PlantProcessHistory> waitForEndedRun(long plantProcessId) throws Exception {
		IPDPlantProcessHistory pd = ServerTestSupport.bean(IPDPlantProcessHistory.class);
		long deadline = System.currentTimeMillis() + 30_000;
		while (true) {
			// The lambda cannot assign a local, so the list carries the result out.
			List<List<PlantProcessHistory>> read = new java.util.ArrayList<>();
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> read.add(pd.getHistoryForPlantProcess(plantProcessId)));
			List<PlantProcessHistory> history = read.get(0);
			// A run's row exists before it ends, so the wait is for the end timestamp on the last
			// row.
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
