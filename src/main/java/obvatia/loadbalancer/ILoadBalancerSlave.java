package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * The load balancer of an application server of a cluster: as slave it runs the processes the
 * master gives it and watches the master; see IMasterAppServer for the master.
 */
public interface ILoadBalancerSlave extends ILoadBalancerAppServer {

	/**
	 * Ties this load balancer to a cluster; getAppServerClusterId returns the id.
	 */
	void initialize(long appServerClusterId);

	long getAppServerClusterId();

	long getActualApplicationServerId();

	boolean isMaster();

	/**
	 * Flags that the master should reread its plant process list, its slave list, or both.
	 */
	void informMasterForRefresh(boolean plantProcessList, boolean slaveList);

	/**
	 * Answers the master's heart beat with this server's own.
	 */
	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	IHeartBeat getMasterHeartBeat();

	Timestamp getLastSlaveAccessedTime();

	IApplicationServer getMasterInMyCluster();

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	void killAllRunningProcesses();

	void removeProcessForMonitoring(FailOverProcess failOverProcess);

	void becomeMaster();

	void startService();

	void stopService();
}
