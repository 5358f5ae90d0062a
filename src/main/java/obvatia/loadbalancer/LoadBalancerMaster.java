package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Class LoadBalancerMaster represents a master node for provide different
 * balancing services and monitor for slave behaviors.
 */
@Service
@Scope("prototype")
public class LoadBalancerMaster extends LoadBalancerSlave implements IMasterAppServer {

	/** The actual request number for perform a job */
	private AtomicInteger eequestNumberGenerator = new AtomicInteger(1);

	/**
	 * The {@link List} of {@link AppServerClusterContent} objects to manage all
	 * application servers
	 */
	private List<AppServerClusterContent> allApplicationServers;

	/**
	 * The {@link HashMap} of {@literal latest known} {@link IHeartBeat}
	 * objects to perform the request
	 * 
	 * @serial {@link Long} Database id of the application server
	 * @serial {@link HashMap} The {@link HashMap} of {@literal latest known}
	 *         {@link IHeartBeat} objects for different application servers
	 *
	 */
	private HashMap<Long, IHeartBeat> latestHeartBeats = new HashMap<>();

	/**
	 * The {@link HashMap} of requests to found a suitable application
	 * 
	 * @serial {@link Integer} Request number to find a suitable application
	 * @serial {@link ArrayList} To store already measure application servers
	 */
	private HashMap<Integer, ArrayList<Long>> foundExecutorsPerRequestnumber = new HashMap<>();

	/** The last used application server id */
	private long lastUsedApplicationServerId = -1;

	/**
	 * Represents the only master server which must propagate every
	 * {@literal new slave / removed slave / down- and upscaling} message to
	 * every slave server. Must be remove all down client servers from this list
	 * of servers.
	 */
	private UpdateFailoverMaster updateFailoverMaster;

	/** The thread to run the updateFailoverMaster instance */
	private Thread updateFailoverMasterThread;

	/**
	 * Represents the only master which must periodically scan the already
	 * performed processes and set new executor servers. Controls the process
	 * status in all of {@literal up- and down} scheduling types.
	 */
	private MonitorSlaveForProcessExecution monitorSlaveForProcessExecution;

	/** The thread to run the monitor ProcessExecution instance */
	private Thread monitorSlaveForProcessExecutionThread;

	/**
	 * Represent the currently manipulating plant processes and their objects.
	 */
	private ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> runningProcesses;

	/**
	 * Static, so the check-then-start in startProcess is serialised across every instance of this
	 * prototype-scoped bean, not just within one.
	 */
	private static Semaphore lock = new Semaphore(1);

	@Override
	public void initialize(long appServerClusterId) {
		super.initialize(appServerClusterId);
		debug("LoadBalancerMaster.initialize INIT " + "appServerClusterId = " + appServerClusterId);
	}

	@Override
	public void startUpdatingFailoverTable() {
		debug("LoadBalancerMaster.startUpdatingFailoverTable");

		final long clusterId = AppServer.getInstance().getAppServerClusterID();
		final String serverName = AppServer.getInstance().getRegisteredDBObject().getServerName();
		final long serverPort = AppServer.getInstance().getRegisteredDBObject().getServerPort();

		updateFailoverMaster = new UpdateFailoverMaster(this);
		final AbsThreadFactory updateFailoverMasterThreadFactory = new AbsThreadFactory(
				"LoadBalancer-Master-UpdateFailOverMaster-Cluster: " + clusterId + "-" + serverName + ":"
						+ serverPort);
		updateFailoverMasterThread = updateFailoverMasterThreadFactory.newThread(updateFailoverMaster);
		updateFailoverMasterThread.start();
	}

	@Override
	public void stopUpdatingFailoverTable() {
		debug("LoadBalancerMaster.stopUpdatingFailoverTable");

		if (updateFailoverMaster != null) {
			updateFailoverMaster.stop();
		}

		if (updateFailoverMasterThread != null) {
			try {
				// A stop called from the failover thread itself must not join that same thread.
				// The join is also bounded to 5000 ms so shutdown cannot hang on it.
				if (!updateFailoverMasterThread.equals(Thread.currentThread()))
					updateFailoverMasterThread.join(5000);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				updateFailoverMasterThread = null;
			}
		}
	}

	@Override
	public void startMonitorSlaveForProcessExecution() {
		debug("LoadBalancerMaster.startMonitorSlaveForProcessExecution");

		// runningProcesses exists only after this call. Adding, removing or checking processes
		// before the monitor is started fails on the null map.
		runningProcesses = new ConcurrentHashMap<>();

		final long clusterId = AppServer.getInstance().getAppServerClusterID();
		final String serverName = AppServer.getInstance().getRegisteredDBObject().getServerName();
		final long serverPort = AppServer.getInstance().getRegisteredDBObject().getServerPort();

		monitorSlaveForProcessExecution = new MonitorSlaveForProcessExecution(this);
		final AbsThreadFactory monitorSlaveForProcessExecutionThreadFactory = new AbsThreadFactory(
				"LoadBalancer-Master-MonitorProcessExecution-Cluster: " + clusterId + "-" + serverName + ":"
						+ serverPort);
		monitorSlaveForProcessExecutionThread = monitorSlaveForProcessExecutionThreadFactory
				.newThread(monitorSlaveForProcessExecution);
		monitorSlaveForProcessExecutionThread.start();
	}

	@Override
	public void stopMonitorSlaveForProcessExecution() {
		debug("LoadBalancerMaster.stopMonitorSlaveForProcessExecution");

		if (monitorSlaveForProcessExecution != null) {
			monitorSlaveForProcessExecution.stop();
		}

		if (monitorSlaveForProcessExecutionThread != null) {
			try {
				// Unlike the failover thread, this join has no timeout, so the call blocks until
				// the monitor thread finishes.
				monitorSlaveForProcessExecutionThread.join();
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				monitorSlaveForProcessExecutionThread = null;
			}
		}
	}

	@Override
	public void maintainPlantProcessList() {
		debug("LoadBalancerMaster.maintainPlantProcessList");
		AppServer.getInstance().updateServerScheduledProcessesList();
	}

	@Override
	public void updateListOfAvailableServersInCluster(final List<AppServerClusterContent> servers) {
		debug("LoadBalancerMaster.updateListOfAvailableServersInCluster "
				+ (servers == null ? -1 : servers.size()));
		try {
			// The servers must be sorted by ID for the round robin in getNextAvailableExecutor to
			// work.
			appServerClusterLock.writeLock().lock();
			if (servers != null)
				Collections.sort(servers, new MyComparator());
		} finally {
			// The assignment sits in finally, so the new list, or null, is published even if
			// sorting throws. A null list makes executor searches return null.
			this.allApplicationServers = servers;
			appServerClusterLock.writeLock().unlock();
		}
	}

	/**
	 * Gets the next available executor.
	 *
	 * @param requestNumber
	 *            the request number
	 * @param plantProcesId
	 *            ID of {@link PlantProcess}.
	 * @return the next available application server, or null if none is left
	 */
	@Override
	public IAppServerClusterContent getNextAvailableExecutor(final int requestNumber, long plantProcesId) {
		debug("LoadBalancerMaster.getNextAvailableExecutor " + "requestNumber = " + requestNumber
				+ ", plantProcesId = " + plantProcesId);

		AppServerClusterContent content = null;
		// The list of servers already tried for this request is fetched or created outside the
		// cluster lock. It is only written back after a server is chosen, so a failed search
		// leaves just the empty list behind.
		final ArrayList<Long> serverIDsPerRequest = foundExecutorsPerRequestnumber.computeIfAbsent(requestNumber,
				k -> new ArrayList<>());

		try {
			appServerClusterLock.readLock().lock();

			if (allApplicationServers != null) {
				AppServerClusterContent ascc = null;
				int noOfRetries = 0;
				// Round robin over the ID-sorted list: take the first server whose ID is greater
				// than the last one used, otherwise wrap to the first entry. With IDs 3, 5 and 9
				// and a last used ID of 5, the pick is 9. With a last used ID of 9, it wraps to 3.
				// The loop runs at most list-size times, skipping servers already tried for this
				// request.
				do {
					boolean found = false;
					final Iterator<AppServerClusterContent> it = allApplicationServers.iterator();
					while (!found && it.hasNext()) {
						ascc = it.next();
						if (lastUsedApplicationServerId < ascc.getID())
							found = true;
					}

					if (!found) {
						// nincs tobb mint servereink -> elolrol kezdjuk
						ascc = allApplicationServers.get(0);
					}

					lastUsedApplicationServerId = ascc.getID();
					noOfRetries++;

				} while (serverIDsPerRequest.contains(lastUsedApplicationServerId)
						&& (noOfRetries < allApplicationServers.size()));

				// ha probalgatva sem lett megtalalva -> rossz
				if (serverIDsPerRequest.contains(lastUsedApplicationServerId)) {
					ascc = null;
					lastUsedApplicationServerId = -1;
				}

				content = ascc;
			}
		} catch (final Exception e) {
			log(e);
		} finally {
			appServerClusterLock.readLock().unlock();
		}

		// The chosen ID is recorded so that a retry with the same request number moves on to a
		// different server.
		if (content != null) {
			serverIDsPerRequest.add(((IAppServerClusterContent) content).getID());
			foundExecutorsPerRequestnumber.remove(requestNumber);
			foundExecutorsPerRequestnumber.put(requestNumber, serverIDsPerRequest);
		}

		return (IAppServerClusterContent) content;
	}

	@Override
	public void monitorPlantProcessExecution(IApplicationServer applicationServer, IPlantProcess plantProcess) {
		debug("LoadBalancerMaster.monitorPlantProcessExecution applicationServer = " + applicationServer
				+ ", plantProcess = " + plantProcess);
	}

	@Override
	public void becomeMaster() {

		debug("LoadBalancerMaster BECOME MASTER");

		// STEP 1: Firstly the master balancer becomes a slave to have members
		// of the cluster:
		super.becomeMaster();

		// Step 2
		startUpdatingFailoverTable();

		startMonitorSlaveForProcessExecution();

		// Runs after the monitor has started, so processes scheduled here can be registered in
		// runningProcesses.
		maintainPlantProcessList();
	}

	@Override
	public void startService() {

		debug("Start loadbalancer Master Service");

		becomeMaster();
	}

	@Override
	public void stopService() {

		debug("Stop loadbalancer Master Service");

		// Stop all process if currently running
		AppServer.getInstance().stopScheduledProcesses();

		stopMonitorSlaveForProcessExecution();

		stopUpdatingFailoverTable();

		informSlavesThatMasterIsGoingToSleep();
	}

	/**
	 * Inform slaves that master is going to sleep.
	 */
	private void informSlavesThatMasterIsGoingToSleep() {
		debug("LoadBalancerMaster.informSlavesThatMasterIsGoingToSleep");

		try {
			appServerClusterLock.readLock().lock();

			if (allApplicationServers != null) {
				final IHeartBeat masterHeartBeat = fillHeartBeat(null);
				// Status 4 is sent to every slave to signal that the master is going to sleep.
				masterHeartBeat.getStatus().setApplicationServerStatus(4);

				for (final AppServerClusterContent appServer : allApplicationServers) {
					// The master skips its own entry, so it does not call itself remotely.
					if (appServer.getID() != actualApplicationServerId)
						retrieveSlaveHeartBeat(masterHeartBeat, appServer);
				}
			}

		} finally {
			appServerClusterLock.readLock().unlock();
		}
	}

	/**
	 * Orders application servers by their ID, null entries first.
	 */
	private class MyComparator implements Comparator<ApplicationServer> {
		@Override
		public int compare(ApplicationServer o1, ApplicationServer o2) {
			if (o1 == null)
				return -1;
			if (o2 == null)
				return 1;
			if (o1.getID() < o2.getID())
				return -1;
			else if (o1.getID() > o2.getID())
				return 1;
			else
				return 0;
		}

	}

	/**
	 * Retrieve slave heart beat.
	 *
	 * @param masterHeartBeat
	 *            the master heart beat
	 * @param slaveApplicationServer
	 *            the slave application server
	 * @return the i heart beat
	 */
	@Override
	public IHeartBeat retrieveSlaveHeartBeat(final IHeartBeat masterHeartBeat,
			final ApplicationServer slaveApplicationServer) {

		IHeartBeat hb = null;

		try {
			final IAppServer remoteServer = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(
					slaveApplicationServer);
			if (remoteServer != null) {
				debug("LoadBalancerMaster.retrieveSlaveHeartBeat "
						+ slaveApplicationServer.getServerName() + ":"
						+ slaveApplicationServer.getServerPort());

				hb = remoteServer.retrieveSlaveHeartBeat(masterHeartBeat);
				// Returns null when the slave could not be reached at all. A slave that answered
				// with no heart beat gets an empty HeartBeat with a null status, which keeps the
				// two cases apart.
				if (hb == null) {
					hb = new HeartBeat();
					hb.setStatus(null);
				}
			}

		} catch (final Exception e) {
			log(e);
		}

		return hb;
	}

	/**
	 * Update heart beat given application server with given heartBeat
	 *
	 * @param applicationServerId
	 *            the application server id
	 * @param heartBeat
	 *            the heart beat
	 */
	@Override
	public void updateHeartBeat(final long applicationServerId, final IHeartBeat heartBeat) {
		final Long key = applicationServerId;

		// Passing a null heart beat clears the entry for that server.
		latestHeartBeats.remove(key);
		if (heartBeat != null) {
			latestHeartBeats.put(key, heartBeat);
		}
	}

	/**
	 * Gets the lates heart beat from the recent heart beats
	 *
	 * @param applicationServerId
	 *            ID of application server
	 * @return Lates heart beat object
	 */
	@Override
	public IHeartBeat getLatestHeartBeat(final long applicationServerId) {
		final Long key = applicationServerId;
		return latestHeartBeats.get(key);

	}

	/**
	 * Adds the process to the monitoring with the minimal timestamp.
	 *
	 * @param failOverProcess
	 *            Plant process object to add to the monitoring
	 * 
	 * @see addProcessForMonitoring(FailOverProcess plantProces,
	 *      LoadBalancerTimestampObject tsObject).
	 * 
	 */
	@Override
	public void addProcessForMonitoring(final FailOverProcess failOverProcess) {
		// The minimal timestamp marks the process as due for the monitor's first check straight
		// away.
		LoadBalancerTimestampObject timestampObject = new LoadBalancerTimestampObject(
				MonitorSlaveForProcessExecution.MIN_TIMESTAMP, false);
		addProcessForMonitoring(failOverProcess, timestampObject);
	}

	/**
	 * This method is used to starting a manually requested, or schedule based
	 * plant process. The service must be reply with a heart beat.
	 *
	 * @param startedTime
	 *            the started time
	 * @param plantprocess
	 *            the plant process
	 * @param startedFromClient
	 *            the started from client
	 * @return the i heart beat
	 * @throws ServerArchipelException
	 *             An irregularity has occurred
	 * 
	 * @see MonitorSlaveForProcessExecution
	 */
	@Override
	public IHeartBeat startProcess(final Timestamp startedTime, final IPlantProcess plantprocess,
			final boolean startedFromClient) throws ServerArchipelException {

		if (startedFromClient) {
			log("Process started manually (plantProces s= " + plantprocess.getID() + ")");
		} else {
			log("Process started scheduled (plantProcess = " + plantprocess.getID() + ")");
		}

		debug("START PROCESS plantprocess = " + plantprocess);
		IHeartBeat heartBeat = null;
		boolean acquired = false;
		try {
			// Check internal hash map runningProcesses to see if asked process
			// alredy running
			lock.acquire();
			acquired = true;
			if (!isProcessRunning(plantprocess.getID())) {
				final int actualRequestNumber = eequestNumberGenerator.incrementAndGet();
				final ArrayList<Long> appServerIds = new ArrayList<>();
				boolean started = false;
				// Stops in one of three ways: a server started the process, no executor is left,
				// or the round robin returned a server already tried in this loop. The last two
				// return null; the finally block still releases the lock.
				while (!started) {
	
					// Ask for the next available Application Server,
					// otherwise null.
					final IAppServerClusterContent processedByApplicationServer = this
							.getNextAvailableExecutor(actualRequestNumber, plantprocess.getID());
	
					// Null means every server in the cluster has been tried for this request
					// number.
					if (processedByApplicationServer == null) {
						ExceptionHandlerServer
								.addToLog("There is no available executor for this process!   " + plantprocess);
						return null;
					}
	
					Long key = processedByApplicationServer.getID();
	
					if (appServerIds.contains(key))
						return null;
					else
						appServerIds.add(key);
	
					started = false;
					final ApplicationServer applicationServer = new ApplicationServer(
							processedByApplicationServer.getID());
	
					Main.getBean(LoadBalancerMgr.class).loadApplicationServer(applicationServer, this);
	
					// A remote failure, either a null stub or an exception, leaves started false,
					// so the loop tries the next server.
					if (processedByApplicationServer.getID() != actualApplicationServerId) {
						try {
							final IAppServer remoteServer = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(
									processedByApplicationServer);
							if (remoteServer != null) {
								debug("startProcess remotely on " + processedByApplicationServer.getServerName()
										+ ":" + processedByApplicationServer.getServerPort());
								heartBeat = remoteServer.startProcess(startedTime, plantprocess, startedFromClient);
								started = true;
							}
	
						} catch (final Exception e) {
							log(e);
						}
					} else {
						debug("startProcess on MASTER (" + processedByApplicationServer.getServerName() + ":"
								+ processedByApplicationServer.getServerPort() + ")");
	
						// ez az indito szerver monitor-ozza /
						// failover-eli az adott
						// process futtatasat
	
						addProcessForMonitoring(new FailOverProcess((PlantProcess) plantprocess, applicationServer));
						heartBeat = super.startProcess(startedTime, plantprocess, startedFromClient);
						started = true;
					}
	
				}
				// Drops the bookkeeping for this request once a server has taken it, so the map
				// does not grow with every started process.
				foundExecutorsPerRequestnumber.remove(actualRequestNumber);
			} else {
				debug("PROCESS NOT STARTED! (Process " + plantprocess.getID() + " is already running)");
				// A duplicate start is reported as an error only to a manual caller. A scheduled
				// duplicate returns a null heart beat quietly.
				if (startedFromClient)
					throw new ServerArchipelException(
							"PROCESS NOT STARTED! (Process " + plantprocess.getID() + " is already running)");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}finally {
			if (acquired)
				lock.release();
		}
		return heartBeat;
	}

	/**
	 * The method is used to manipulate the property of running processes after
	 * every interval of keepalive activities.
	 *
	 * @param plantProcess
	 *            the plant process id which must be maintain in the internal
	 *            list of running plant processes
	 * 
	 * @param tsObject
	 *            the representative timestamp object
	 */
	@Override
	public void addProcessForMonitoring(final FailOverProcess plantProcess, final LoadBalancerTimestampObject tsObject) {
		runningProcesses.put(plantProcess, tsObject);
		log("ADD_PROCESSFORMONITORING: " + plantProcess);
	}

	/**
	 * Checks whether the given plant process is among the monitored running
	 * processes.
	 */
	public boolean isProcessRunning(long plantProcessId) {
		
		log("ISRUNNING_PROCESSFORMONITORING = " + runningProcesses.containsKey(new FailOverProcess(plantProcessId)) + " : " + plantProcessId);
		// The lookup uses a FailOverProcess built from the ID alone, so it finds an entry only if
		// FailOverProcess equality depends on the plant process ID.
		return runningProcesses.containsKey(new FailOverProcess(plantProcessId));
	}
	
	
	/**
	 * The method is used to manipulate the property of running processes after
	 * every interval of keepalive activities.
	 *
	 * @param plantProcess
	 *            the plant process to remove from monitoring
	 */
	@Override
	public void removeProcessForMonitoring(final FailOverProcess plantProcess) {
		runningProcesses.remove(plantProcess);
		log("REMOVE_PROCESSFORMONITORING: " + plantProcess);
	}

	/**
	 * Getter method.
	 *
	 * @return Instance of {@link ConcurrentHashMap} which represents the already running
	 *         processes for monitoring of every activities.
	 */
	@Override
	public ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses() {
		return runningProcesses;
	}
}
