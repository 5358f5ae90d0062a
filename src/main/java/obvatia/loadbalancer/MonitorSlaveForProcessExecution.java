/*
 * Master-side loop that makes one initialization call and then, every 30 seconds, has
 * LoadBalancerMgr check the slaves' process execution, all inside a dummy session that is ended
 * when run returns.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;

public class MonitorSlaveForProcessExecution implements Runnable, IStoppableThread {
	private static final int WAIT_MILLI_SECONDS = 1000*30;
	/**
	 * Computed once at class load. It is null when ABSDateUtils has no minimum time even after
	 * initialization, and otherwise a copy of that time.
	 */
	public static final Timestamp MIN_TIMESTAMP = getABSMinTimestamp(); 
	private final Object monitor = new Object();
	private boolean shouldStop = false;
	private IMasterAppServer loadBalancerMaster;

	public MonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public void run() {
		try {
			AppServer.startSession(AppServer.getInstance().createDummySession(null));

			Main.getBean(LoadBalancerMgr.class).initializeMonitorSlaveForProcessExecution(loadBalancerMaster);
			
			while (!shouldStop) {
				// Skips the check while the master's running-process list is null, but keeps
				// waiting and retrying.
				if (!shouldStop && loadBalancerMaster.getRunningProcesses() != null) {
					Main.getBean(LoadBalancerMgr.class).monitorSlaveForProcessExecution(loadBalancerMaster, this);
				}
				synchronized (monitor) {
					if (!shouldStop) {
						try {
							monitor.wait(WAIT_MILLI_SECONDS);
						}
						catch (InterruptedException e) {
							// Only stop() ends the monitor; an interrupt is cleared so the next wait
							// waits its full interval again.
						}
					}
				}
			}
		}
		finally {
			AppServer.endSession();
		}
	}

	/**
	 * Setting the flag and notifying under the monitor wakes a loop that is already waiting at
	 * once, not after 30 seconds.
	 */
	public void stop() {
		loadBalancerMaster.debug("Trying to stop MonitorSlaveForProcessExecution");
		synchronized (monitor) {
			shouldStop = true;
			monitor.notify();
		}
	}
	
	public void setLoadBalancerMaster(IMasterAppServer loadBalancerMaster) {
		this.loadBalancerMaster = loadBalancerMaster;
	}

	public boolean isShouldStop() {
		return shouldStop;
	}

	/**
	 * Unlike stop(), this does not notify, so a waiting loop exits only after its current wait
	 * ends.
	 */
	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
	
	public static Timestamp getABSMinTimestamp() {
		if (ABSDateUtils.getAbsTimeMIN() == null) {
			ABSDateUtils.initMinMaxDatesAndTimes();
		}
		return ABSDateUtils.getAbsTimeMIN() != null ? new Timestamp(ABSDateUtils.getAbsTimeMIN().getTime()) : null;
	}
}
