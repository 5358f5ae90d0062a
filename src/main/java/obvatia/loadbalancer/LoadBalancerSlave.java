/*
 * Runs on each application server as the slave side of cluster load balancing: it starts and kills
 * plant-process executor threads, answers the master's polls with heartbeats, and watches for a
 * failing master. startProcess, killProcess and killAllRunningProcesses change
 * executedProcessesThreadList under the write lock of executedProcessesLock, while fillHeartBeat
 * reads each executor's status under the read lock. getSlaveHeartBeat stores the master's
 * heartbeat and the poll time, which the MonitorMasterForFailOver thread started by startService
 * reads to decide on failover. initialize should run first, since heartbeats built with a null
 * server and killAllRunningProcesses use the server id it sets.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so each instance has its own
 * process list and monitor thread.
 */
@Service()
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class LoadBalancerSlave implements ILoadBalancerSlave {

	protected Logger logger = Logger.getLogger(this.getClass());

	protected final ReentrantReadWriteLock appServerClusterLock = new ReentrantReadWriteLock();
	/**
	 * Guards executedProcessesThreadList: startProcess and the kill methods change it under the
	 * write lock, while fillHeartBeat only reads it.
	 */
	protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock();

	private MonitorMasterForFailOver monitorMasterForFailOver;
	private Thread monitorMasterForFailOverThread;

	protected IPDAppServerCluster pdAppServerCluster;
	protected IPDAppServerClusterContent pdAppServerClusterContent;
	protected IPDApplicationServer pdApplicationServer;
	protected IPDPlantProcess pdPlantProcess;
	protected IPDFailOverProcess pdFailOverProcess;

	/**
	 * Holds the executor threads started by startProcess; a finished thread stays here until the
	 * next startProcess prunes it, so heartbeats keep reporting its last status until then.
	 */
	private ArrayList<MyProcessExecutor> executedProcessesThreadList = new ArrayList<MyProcessExecutor>();

	protected long appServerClusterId;

	protected long actualApplicationServerId;

	/**
	 * Both this and lastSlaveAccessedTime stay null until the master first calls
	 * getSlaveHeartBeat, and MonitorMasterForFailOver reads a null poll time as a reason to check
	 * the database.
	 */
	private IHeartBeat masterHeartBeat = null;
	private Timestamp lastSlaveAccessedTime = null;
	/**
	 * One-shot flags, set by informMasterForRefresh and cleared by the next fillHeartBeat, so each
	 * request is carried by the next heartbeat only.
	 */
	private boolean plantProcessListNeedsRefresh;
	private boolean slaveListNeedsRefresh;

	private boolean master = false;

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * Needs AppServer to have a registered DB object; the id read here identifies this server in
	 * heartbeats and in failover cleanup.
	 */
	public void initialize(long appServerClusterId) {
		this.appServerClusterId = appServerClusterId;
		ApplicationServer appServer = AppServer.getInstance().getRegisteredDBObject();
		this.actualApplicationServerId = appServer.getID();
		debug("LoadBalancerSlave.initialize INIT appServerClusterId = " + appServerClusterId);
	}

	public void setAppServerClusterId(long appServerClusterId) {
		this.appServerClusterId = appServerClusterId;
		debug("LoadBalancerSlave.setAppServerClusterId " + appServerClusterId);
	}

	public boolean isMaster() {
		return master;
	}

	public void informMasterForRefresh(boolean plantProcessList, boolean slaveList) {
		debug("informMasterForRefresh plantProcessList = " + plantProcessList + ", slaveList = " + slaveList);

		if (plantProcessList) {
			this.plantProcessListNeedsRefresh = true;
		}
		if (slaveList) {
			this.slaveListNeedsRefresh = true;
		}

	}

	/**
	 * Builds a snapshot of the server status, the two refresh flags (cleared as they are read) and
	 * the status of every tracked executor. A null argument is replaced by an ApplicationServer
	 * for actualApplicationServerId, unless AppServer.getInstance() throws; then status 4 is
	 * reported and the server stays null. Status 4 is the value MonitorMasterForFailOver reads as
	 * a master shutting down.
	 */
	public IHeartBeat fillHeartBeat(IApplicationServer applicationServer) {
		HeartBeatStatus heartBeatStatus = new HeartBeatStatus();

		try {
			/* Check if server is in shutdown mode */
			AppServer.getInstance(); // result not used, only probes the server instance
			heartBeatStatus.setApplicationServerStatus(3);
			if (applicationServer == null) {
				applicationServer = new ApplicationServer(actualApplicationServerId);
			}
		}

		catch (NullPointerException e) {
			// A NullPointerException here means the server is shutting down
			heartBeatStatus.setApplicationServerStatus(4);
		}

		heartBeatStatus.setPlantProcessListNeedsRefresh(this.plantProcessListNeedsRefresh);
		this.plantProcessListNeedsRefresh = false;

		heartBeatStatus.setSlaveListNeedsRefresh(this.slaveListNeedsRefresh);
		this.slaveListNeedsRefresh = false;

		ArrayList<PlantProcessStatus> plantProcessStatuses = new ArrayList<PlantProcessStatus>();

		try {
			// The read lock lets several heartbeats be built at once, but blocks them while a
			// start or kill changes the list.
			executedProcessesLock.readLock().lock();
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator(); it.hasNext();) {
				MyProcessExecutor processExecutorThread = it.next();
				plantProcessStatuses.add(processExecutorThread.getProcessExecutor().getPlantProcessStatus());
			}
		}

		finally {
			executedProcessesLock.readLock().unlock();
		}

		heartBeatStatus.setPlantProcessStatuses(plantProcessStatuses);

		HeartBeat heartBeat = new HeartBeat();
		heartBeat.setAppServer(applicationServer);
		heartBeat.setStatus(heartBeatStatus);
		return heartBeat;
	}

	public long getAppServerClusterId() {
		return appServerClusterId;
	}

	public void log(Exception th) {
		log(th, "");
	}

	/**
	 * The exception always goes to ExceptionHandlerServer, and a ServerArchipelException is also
	 * written to its log. At ERROR level a non-blank message is logged before the exception
	 * itself.
	 */
	public void log(Exception th, String message) {
		ExceptionHandlerServer.handleWithLogOnly(th, message);
		if (th instanceof ServerArchipelException) {
			ExceptionHandlerServer.writeExceptionToLog(th, message);
		}
		if (logger.isEnabledFor(Level.ERROR)) {
			if (message != null && !"".equals(message.trim())) {
				logger.error(message);
			}
			logger.error(th);
		}
	}

	public void log(String message) {
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
	}

	public void debug(String message) {
		if (logger.isDebugEnabled()) {
			logger.debug(message);
		}
	}

	/**
	 * Asks the LoadBalancerMgr bean for the master of the cluster id set by initialize or
	 * setAppServerClusterId.
	 */
	public IApplicationServer getMasterInMyCluster() {
		return Main.getBean(LoadBalancerMgr.class).getMasterInCluster(appServerClusterId, this);
	}

	public boolean isMasterAlive(IApplicationServer master) {
		return false;
	}

	/**
	 * The flag is set before the failover monitor is stopped and its thread joined, so this server
	 * stops trying to take over from another master.
	 */
	public void becomeMaster() {
		this.debug("LoadBalancerSlave BECOME MASTER");

		this.master = true;

		stopMonitorMasterForFailOver();
	}

	/**
	 * Each call builds a new monitor and thread and overwrites the fields, so
	 * stopMonitorMasterForFailOver stops only the latest one. The thread name uses the cluster id
	 * from AppServer, not appServerClusterId.
	 */
	public void monitorMasterForFailOver() {
		long clusterId = AppServer.getInstance().getAppServerClusterID();
		String serverName = AppServer.getInstance().getRegisteredDBObject().getServerName();
		long serverPort = AppServer.getInstance().getRegisteredDBObject().getServerPort();
		monitorMasterForFailOver = new MonitorMasterForFailOver(this);
		AbsThreadFactory monitorMasterForFailOverThreadFactory = new AbsThreadFactory("LoadBalancer-Slave-MonitorMaster-Cluster: " + clusterId + "-" + serverName + ":" + serverPort);
		monitorMasterForFailOverThread = monitorMasterForFailOverThreadFactory.newThread(monitorMasterForFailOver);
		monitorMasterForFailOverThread.start();
	}

	/**
	 * stop() wakes the monitor from its wait, and join then blocks until run returns. If the
	 * caller is interrupted, its interrupt flag is set again; the thread field is cleared in every
	 * case.
	 */
	private void stopMonitorMasterForFailOver() {
		if (monitorMasterForFailOver != null) {
			monitorMasterForFailOver.stop();
		}
		if (monitorMasterForFailOverThread != null) {
			try {
				monitorMasterForFailOverThread.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			finally {
				monitorMasterForFailOverThread = null;
			}
		}
	}

	/**
	 * Called by the master on each poll. It records the master's heartbeat and the current time,
	 * which the failover monitor checks to detect a silent master, and returns this slave's own
	 * heartbeat.
	 */
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		this.masterHeartBeat = masterHeartBeat;

		lastSlaveAccessedTime = new Timestamp(System.currentTimeMillis());
		return fillHeartBeat(null);
	}

	public IHeartBeat getMasterHeartBeat() {
		return this.masterHeartBeat;
	}

	public Timestamp getLastSlaveAccessedTime() {
		return lastSlaveAccessedTime;
	}

	/**
	 * The executor reschedules the process only when the process was not started from a client.
	 * Starting, pruning and adding all happen under the write lock, so a concurrent heartbeat sees
	 * either the old list or the new one. The heartbeat is built after unlocking, because
	 * fillHeartBeat takes the read lock itself.
	 */
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException {
		debug("START PROCESS pp = " + pp);

		try {
			executedProcessesLock.writeLock().lock();

			ProcessExecutor processExecutor = new ProcessExecutor(this, pp);
			processExecutor.setRescheduleProcess(!startedFromClient);

			AbsThreadFactory processTreadFactory = new AbsThreadFactory("- ProcessExecutor " + pp.getID());

			MyProcessExecutor processExecutorThread = new MyProcessExecutor(processExecutor, processTreadFactory.getNextThreadNamePrefix() + " - ProcessExecutor " + pp.getID());
			processExecutorThread.start();

			// Finished threads are dropped only here; killProcess and killAllRunningProcesses
			// remove only the threads they kill.
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator(); it.hasNext();) {
				MyProcessExecutor thread = it.next();
				if (!thread.isAlive()) {
					it.remove();
				}
			}

			executedProcessesThreadList.add(processExecutorThread);
		}

		finally {
			executedProcessesLock.writeLock().unlock();
		}

		return fillHeartBeat(null);
	}

	/**
	 * Removes the first executor whose plant process id matches. With no match nothing is killed
	 * and only a heartbeat is returned.
	 */
	public IHeartBeat killProcess(long plantProcessId) {
		debug("killProcess plantProcessId = " + plantProcessId);

		MyProcessExecutor executedProcessesThreadToKill = null;

		try {
			executedProcessesLock.writeLock().lock();

			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator(); it.hasNext();) {
				MyProcessExecutor executedProcessesThread = it.next();
				if (executedProcessesThread.getProcessExecutor().getPlantProcess().getID() == plantProcessId) {
					executedProcessesThreadToKill = executedProcessesThread;
					it.remove();
					break;
				}
			}
		}

		finally {
			executedProcessesLock.writeLock().unlock();

			// Killing happens after the write lock is released, so heartbeats are not held up
			// while the thread is stopped.
			if (executedProcessesThreadToKill != null) {
				killMyProcessExecutorThread(executedProcessesThreadToKill);
			}
		}

		return fillHeartBeat(null);
	}

	/**
	 * kill() is called first, then interrupt() wakes the thread if it is blocked in a wait or
	 * sleep. An exception from interrupt is logged and not rethrown.
	 */
	public void killMyProcessExecutorThread(MyProcessExecutor executedProcessesThread) {
		executedProcessesThread.kill();
		try {
			executedProcessesThread.interrupt();
		}
		catch (Exception e) {
			log(e);
		}
	}

	public void removeProcessForMonitoring(FailOverProcess failOverProcess) {
	}

	public void startService() {
		debug("Start loadbalancer Slave Service");
		monitorMasterForFailOver();
	}

	public void stopService() {
		debug("Stop loadbalancer Slave Service");
		stopMonitorMasterForFailOver();
	}

	/**
	 * Holds the write lock for the whole run, so no process can start in the meantime. It first
	 * asks LoadBalancerMgr to drop this server's failover processes, then kills and interrupts
	 * each thread and leaves the list empty.
	 */
	public void killAllRunningProcesses() {
		try {
			executedProcessesLock.writeLock().lock();

			Main.getBean(LoadBalancerMgr.class).removeFailoverProcessesForApplicationServer(actualApplicationServerId, this);

			MyProcessExecutor executedProcessesThread;
			for (Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator(); it.hasNext();) {
				executedProcessesThread = it.next();

				executedProcessesThread.kill();
				try {
					executedProcessesThread.interrupt();
				}
				catch (Exception e) {
					log(e);
				}
				it.remove();
			}

			executedProcessesThreadList = new ArrayList<MyProcessExecutor>();
		}

		finally {
			executedProcessesLock.writeLock().unlock();
		}
	}

	public long getActualApplicationServerId() {
		return actualApplicationServerId;
	}

	/**
	 * Returns null when the bridge lookup throws NamingException, and logs the server name only if
	 * that exception has a non-blank message. applicationServer must not be null.
	 */
	public IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer) {
		IAppServer appServer = null;
		try {
			IRemoteBridge remoteBridge = ProxyAppServerCommon.retrieveRemoteBridge(false, applicationServer.getServerName(), applicationServer.getServerPort());
			IRemoteBridgeClientInvoker invoker = remoteBridge::invoke;
			appServer = (IAppServer) ProxyAppServer.createProxy(IAppServer.class, invoker, null);
		}

		catch (NamingException e) {
			String msg = e.getMessage();
			if ((msg != null) && !"".equals(msg.trim())) {
				log(applicationServer.getServerName() + "  not connectable. " + e.getMessage().trim());
			}
		}
		return appServer;
	}
}
