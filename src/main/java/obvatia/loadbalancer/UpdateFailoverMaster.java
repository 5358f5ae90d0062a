package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;

/**
 * Thread of the master: writes the master record of the cluster (FAILOVERMASTER), then every 30
 * seconds refreshes it and the list of live servers (LoadBalancerMgr.processUpdateForFailoverMaster)
 * until stopped. When the master loses its role it restarts the load balancer of this server.
 */
public class UpdateFailoverMaster implements Runnable, IUpdateFailoverMaster {

	private final IMasterAppServer loadBalancerMaster;
	private final Object monitor = new Object();
	private volatile boolean shouldStop = false;

	public UpdateFailoverMaster(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	@Override
	public void run() {
		boolean needsRestart = false;
		// The database calls below run in a dummy session on this thread, which is ended in
		// finally even when they fail.
		AppServer.startSession(AppServer.getInstance().createDummySession(null));
		try {
			long clusterId = loadBalancerMaster.getAppServerClusterId();
			long serverId = loadBalancerMaster.getActualApplicationServerId();
			LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
			loadBalancerMgr.initializeFailoverMaster(serverId, clusterId, loadBalancerMaster);
			ApplicationServer actualApplicationServer = AppServer.getInstance().getRegisteredDBObject();
			// Returns only when the loop ends; true means the master role was lost.
			needsRestart = loadBalancerMgr.processUpdateForFailoverMaster(serverId, clusterId, actualApplicationServer,
					new AppServerCluster(clusterId), loadBalancerMaster, this);
		} catch (Exception e) {
			// A failure ends the thread without a restart, since needsRestart stays false.
			loadBalancerMaster.log(e, "UpdateFailoverMaster stopped");
		} finally {
			AppServer.endSession();
		}
		if (needsRestart) {
			loadBalancerMaster.debug("UpdateFailoverMaster: master role lost, restarting the load balancer");
			// The restart runs in a new session, after the first one has ended.
			AppServer.startSession(AppServer.getInstance().createDummySession(null));
			try {
				AppServer.getInstance().reStartLoadBalancerService(true);
			} finally {
				AppServer.endSession();
			}
		}
	}

	/** Ends the loop; a running 30-second wait ends at once. */
	public void stop() {
		// Set before notifying, so the woken loop sees it and ends; volatile makes the change
		// visible to that thread.
		shouldStop = true;
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	@Override
	public Object getMonitor() {
		return monitor;
	}

	@Override
	public boolean isShouldStop() {
		return shouldStop;
	}

	@Override
	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
}
