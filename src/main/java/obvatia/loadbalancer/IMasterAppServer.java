/*
 * Declares the master's duties on top of every slave operation it inherits, so one object serves
 * both roles. Background work is driven through start/stop pairs. Other calls pick an executor per
 * request and process, keep the latest heart beat per server id, and track monitored processes
 * against a LoadBalancerTimestampObject each.
 */
package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The master load balancer of a cluster: keeps the live servers and the failover table, picks the
 * server that runs each plant process and watches the running processes.
 */
public interface IMasterAppServer extends ILoadBalancerSlave {

	IHeartBeat fillHeartBeat(IApplicationServer applicationServer);

	/**
	 * Paired with stopUpdatingFailoverTable; together they bracket the background refresh of the
	 * failover table.
	 */
	void startUpdatingFailoverTable();

	void stopUpdatingFailoverTable();

	void startMonitorSlaveForProcessExecution();

	void stopMonitorSlaveForProcessExecution();

	void maintainPlantProcessList();

	void updateListOfAvailableServersInCluster(List<AppServerClusterContent> servers);

	IAppServerClusterContent getNextAvailableExecutor(int requestNumber, long plantProcesId);

	void monitorPlantProcessExecution(IApplicationServer applicationServer, IPlantProcess plantProcess);

	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat, ApplicationServer slaveApplicationServer);

	void updateHeartBeat(long applicationServerId, IHeartBeat heartBeat);

	IHeartBeat getLatestHeartBeat(long applicationServerId);

	void addProcessForMonitoring(FailOverProcess failOverProcess);

	void addProcessForMonitoring(FailOverProcess failOverProcess, LoadBalancerTimestampObject tsObject);

	/**
	 * The ConcurrentHashMap type lets several threads read and update entries without extra
	 * locking.
	 */
	ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses();
}
