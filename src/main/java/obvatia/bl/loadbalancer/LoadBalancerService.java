package obvatia.bl.loadbalancer;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.dto.loadbalancer.ProcessUpdateForFailoverMasterDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.IStoppableThread;
import obvatia.loadbalancer.LoadBalancerTimestampObject;
import obvatia.loadbalancer.PlantProcessStatus;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The work of the load balancer on the database: the master record of a cluster (FAILOVERMASTER),
 * the processes registered for failover (FAILOVERPROCESS), the run history of plant processes
 * (PLANTPROCESSHISTORY) and the live servers of a cluster. Called by LoadBalancerMgr inside its
 * transactions.
 */
@Service
@Scope("prototype")
public class LoadBalancerService extends GenericService {

	/** A process whose executor has not reported it for this long is restarted elsewhere. */
	static final long PROCESS_REPORT_TIMEOUT_MILLIS = 120_000L;

	private IPDFailOverProcess pdFailOverProcess;
	private IPDAppServerCluster pdAppServerCluster;
	private IPDPlantProcess pdPlantProcess;
	private IPDPlantProcessHistory pdPlantProcessHistory;

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	// ---------------------------------------------------------------- master record

	public void deleteFailOverMasterRecords(long appServerClusterId) throws ServerArchipelException {
		// Deletes the cluster's master record whichever server wrote it.
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(
				"delete from FAILOVERMASTER where APPSERVERCLUSTER_ID = ?")) {
			stmt.setLong(1, appServerClusterId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new ServerArchipelException("Cannot delete the master record of cluster " + appServerClusterId, e);
		}
	}

	public void createFailOverMasterRecord(long appServerClusterId, long applicationServerId) throws ServerArchipelException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(
				"insert into FAILOVERMASTER (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID, TIMESTAMP) values (?, ?, ?)")) {
			stmt.setLong(1, appServerClusterId);
			stmt.setLong(2, applicationServerId);
			// The time comes from this server's clock, not the database's.
			stmt.setTimestamp(3, now());
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new ServerArchipelException("Cannot write the master record of cluster " + appServerClusterId, e);
		}
	}

	/**
	 * Refreshes the time of the master record. NoDataFoundException: the record of this master is
	 * gone (another server took over).
	 */
	public void updateFailOverMasterRecord(long appServerClusterId, long applicationServerId) throws ServerArchipelException {
		int rows;
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(
				"update FAILOVERMASTER set TIMESTAMP = ? where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ?")) {
			stmt.setTimestamp(1, now());
			stmt.setLong(2, appServerClusterId);
			stmt.setLong(3, applicationServerId);
			// Matches on both cluster and server, so a record written by another server is never
			// refreshed.
			rows = stmt.executeUpdate();
		} catch (SQLException e) {
			throw new ServerArchipelException("Cannot update the master record of cluster " + appServerClusterId, e);
		}
		if (rows == 0) {
			throw new NoDataFoundException("No master record of server " + applicationServerId + " in cluster " + appServerClusterId);
		}
	}

	/** When the master of the cluster last wrote its record; null without a record. */
	public Timestamp getMasterAccessTimestamp(long appServerClusterId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement("select TIMESTAMP from FAILOVERMASTER where APPSERVERCLUSTER_ID = ?")) {
			stmt.setLong(1, appServerClusterId);
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first row is read; no row gives null.
				return rs.next() ? rs.getTimestamp(1) : null;
			}
		} catch (SQLException e) {
			throw new ServerArchipelException("Cannot read the master record of cluster " + appServerClusterId, e);
		}
	}

	// ---------------------------------------------------------------- servers of the cluster

	/** The servers of the cluster (APPSERVERCLUSTERCONTENT), read again. */
	public List<AppServerClusterContent> refreshApplicationServersInCLuster(AppServerCluster appServerCluster,
			IMasterAppServer loadBalancerMaster) {
		List<AppServerClusterContent> servers = new ArrayList<>();
		try {
			// A fresh instance is loaded, so the list reflects the database and the passed cluster
			// object is left unchanged.
			AppServerCluster cluster = new AppServerCluster(appServerCluster.getID());
			pdAppServerCluster.load(cluster);
			for (ApplicationServer server : cluster.getAllApplicationServers()) {
				if (server instanceof AppServerClusterContent) {
					servers.add((AppServerClusterContent) server);
				}
			}
		} catch (ServerArchipelException e) {
			loadBalancerMaster.log(e);
			// Returns null rather than an empty list, so a failed read can be told apart from an
			// empty cluster.
			return null;
		}
		return servers;
	}

	/**
	 * Checks one server of the cluster: this master is still active while it finds itself in the
	 * list; another server is asked for its heart beat (and dropped from the list when it does not
	 * answer); a server that asks for it makes the master read the plant process list again. The
	 * processes a server reports running are marked as reported.
	 */
	public ProcessUpdateForFailoverMasterDTO checkRefreshPlantProcessList(AppServerClusterContent appServerClusterContent,
			ApplicationServer actualApplicationServer, long actualApplicationServerId, IHeartBeat masterHeartBeat,
			Iterator<AppServerClusterContent> it, boolean masterStillActive, boolean refreshPlantProcessList,
			IMasterAppServer loadBalancerMaster) {
		IHeartBeat heartBeat;
		// masterStillActive is only ever set to true here; the caller carries it across the
		// servers of one round.
		if (appServerClusterContent.getID() == actualApplicationServerId) {
			masterStillActive = true;
			heartBeat = masterHeartBeat;
		} else {
			heartBeat = loadBalancerMaster.retrieveSlaveHeartBeat(masterHeartBeat, appServerClusterContent);
			loadBalancerMaster.updateHeartBeat(appServerClusterContent.getID(), heartBeat);
			if (heartBeat == null || heartBeat.getStatus() == null) {
				appServerClusterContent.setActualStatus(0);
				// Removes the server through the caller's iterator, so this must be called with
				// the element that iterator returned last.
				it.remove();
				return new ProcessUpdateForFailoverMasterDTO(masterStillActive, refreshPlantProcessList);
			}
		}
		if (heartBeat != null && heartBeat.getStatus() != null) {
			appServerClusterContent.setActualStatus(heartBeat.getStatus().getApplicationServerStatus());
			// Keeps a refresh request already raised by an earlier server.
			refreshPlantProcessList |= heartBeat.getStatus().isPlantProcessListNeedsRefresh();
			markReported(loadBalancerMaster, heartBeat);
		}
		return new ProcessUpdateForFailoverMasterDTO(masterStillActive, refreshPlantProcessList);
	}

	private static void markReported(IMasterAppServer loadBalancerMaster, IHeartBeat heartBeat) {
		Map<FailOverProcess, LoadBalancerTimestampObject> running = loadBalancerMaster.getRunningProcesses();
		if (running == null || heartBeat.getStatus().getPlantProcessStatuses() == null) {
			return;
		}
		for (PlantProcessStatus status : heartBeat.getStatus().getPlantProcessStatuses()) {
			if (status.getPlantProcess() == null) {
				continue;
			}
			// The failover process carries the plant process id, as registered in
			// updateExecutedFailoverProcesses.
			LoadBalancerTimestampObject ts = running.get(new FailOverProcess(status.getPlantProcess().getID()));
			if (ts != null) {
				// A status without a time counts as reported now.
				ts.setTimestamp(status.getLastUpdatedTimestamp() != null ? status.getLastUpdatedTimestamp() : now());
				ts.setReported(true);
			}
		}
	}

	// ---------------------------------------------------------------- failover processes

	/** The new master takes over the processes that were registered as running. */
	public void initializeMonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
		for (FailOverProcess failOverProcess : pdFailOverProcess.getCollection(new SelectionCriteria())) {
			// Taken-over processes start as not reported, with the current time, so each gets the
			// full timeout before a restart.
			loadBalancerMaster.addProcessForMonitoring(failOverProcess, new LoadBalancerTimestampObject(now(), false));
		}
	}

	/**
	 * One round of the master's watch over the running processes: a process that its executor has
	 * not reported for two minutes (the executor died) leaves the failover table and is started
	 * again on a live server.
	 */
	public void monitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster, IStoppableThread stoppableThread)
			throws ServerArchipelException {
		Map<FailOverProcess, LoadBalancerTimestampObject> running = loadBalancerMaster.getRunningProcesses();
		if (running == null) {
			return;
		}
		markReported(loadBalancerMaster, loadBalancerMaster.fillHeartBeat(null));
		// Example: at 12:02:00 the limit is 12:00:00, so a process last reported at 11:59:59 is
		// restarted.
		long limit = System.currentTimeMillis() - PROCESS_REPORT_TIMEOUT_MILLIS;
		// Iterates over a copy because removeProcessForMonitoring changes the running processes
		// during the loop.
		for (Map.Entry<FailOverProcess, LoadBalancerTimestampObject> e : new ArrayList<>(running.entrySet())) {
			if (stoppableThread.isShouldStop()) {
				return;
			}
			Timestamp last = e.getValue().getTimestamp();
			// A process without a timestamp is treated as overdue.
			if (last != null && last.getTime() >= limit) {
				continue;
			}
			FailOverProcess failOverProcess = e.getKey();
			loadBalancerMaster.removeProcessForMonitoring(failOverProcess);
			// The process leaves the failover table before it is restarted.
			pdFailOverProcess.remove(failOverProcess.getID(), false);
			PlantProcess plantProcess = new PlantProcess(failOverProcess.getID());
			pdPlantProcess.load(plantProcess);
			loadBalancerMaster.log("Restarting process " + plantProcess.getID() + ": its executor stopped reporting it");
			loadBalancerMaster.startProcess(now(), plantProcess, false);
		}
	}

	/** Registers the processes running on this server in the failover table. */
	public void updateExecutedFailoverProcesses(ApplicationServer currentApplicationServer, IStoppableThread stoppableThread,
			ArrayList<IPlantProcess> executedProcesses) {
		for (IPlantProcess plantProcess : executedProcesses) {
			if (stoppableThread.isShouldStop()) {
				return;
			}
			FailOverProcess failOverProcess = new FailOverProcess(plantProcess.getID());
			// Executed processes must be PlantProcess instances, or this cast throws
			// ClassCastException.
			failOverProcess.setPlantProcess((PlantProcess) plantProcess);
			failOverProcess.setApplicationServer(currentApplicationServer);
			try {
				// Tries to update an existing row first. Any failure leads to a create, and a
				// failed create is only logged, so the loop goes on.
				pdFailOverProcess.store(failOverProcess, false);
			} catch (ServerArchipelException e) {
				try {
					pdFailOverProcess.create(failOverProcess, false);
				} catch (ServerArchipelException e2) {
					logger.error("Cannot register process " + plantProcess.getID() + " for failover", e2);
				}
			}
		}
	}

	// ---------------------------------------------------------------- history

	/**
	 * Starts the history of a run (status 1, now) and marks the plant process running; a
	 * scheduled run (rescheduleProcess) also moves the process's next run one period on.
	 */
	public void createPlantProcessHistory(PlantProcess plantProcess, boolean rescheduleProcess, PlantProcessHistory history)
			throws ServerArchipelException {
		Timestamp start = now();
		history.setPlantProcess(plantProcess);
		history.setStartTimestamp(start);
		history.setStatus(PlantProcess.STATUS_RUNNING);
		history.setID(pdPlantProcessHistory.create(history));

		plantProcess.setStatus(PlantProcess.STATUS_RUNNING);
		plantProcess.setLastRun(start);
		if (rescheduleProcess && plantProcess.getScheduledDateTime() != null) {
			long period = plantProcess.getMillisecondsScheduledProcessFrequency();
			long next = plantProcess.getScheduledDateTime().getTime();
			// Moves on in whole periods until strictly after the start. Example: scheduled 08:00,
			// period 1 hour, start 10:30 gives 11:00.
			while (next <= start.getTime()) {
				next += period;
			}
			plantProcess.setScheduledDateTime(new Timestamp(next));
		}
		// Stored after the history is created, so the running status and the next run are saved
		// together with the new history row.
		pdPlantProcess.store(plantProcess);
	}
}
