/*
 * Watches from a slave for a silent or shutting-down master and restarts the load balancer service
 * when one is found. run holds monitor for its whole life and releases it only inside wait, so
 * stop() blocks until the loop reaches its next wait and then wakes it. Every WAIT_SECONDS it
 * checks when the master last polled this slave. When that time is missing or stale, or the master
 * reports shutdown, it reads the master's access time from the database: a time that has not moved
 * forward restarts this server as master, and a lost database connection restarts it as slave. The
 * restart runs on a new thread after the loop ends.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.NoDatabaseConnectionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;

public class MonitorMasterForFailOver implements Runnable {

	private static final int WAIT_SECONDS = 30;
	private final Object monitor = new Object();
	private boolean shouldStop = false;
	/**
	 * 0 means no restart; it is set to one of the two constants below just before the loop breaks,
	 * and the restart thread reads it later.
	 */
	private int needsRestart = 0;
	private static final int RESTART_AS_MASTER = 1;
	private static final int RESTART_AS_SLAVE = 2;
	
	private ILoadBalancerSlave loadBalancerSlave;


	public MonitorMasterForFailOver(ILoadBalancerSlave loadBalancerSlave) {
		this.loadBalancerSlave = loadBalancerSlave;
	}

	public void run() {
		synchronized (monitor) {
			boolean nestedSessionCreated = false;
			
			try {
				AppServer.startSession(AppServer.getInstance().createDummySession(null));
				nestedSessionCreated = true;
				// -1 means no master has been seen yet. lastMasterAccessTimeDB holds a database
				// access time that waits to be compared with the next read.
				long previousMasterAppServerId = -1;
				Timestamp lastMasterAccessTimeDB = null;
				// The first check comes only after one full interval, so a freshly started slave
				// gives the master that long to poll it before any database read.
				if (!shouldStop) {
					try {
						monitor.wait(1000L * WAIT_SECONDS);
					}
					catch (InterruptedException e) {
						// Cleared, as in the loop below.
					}
				}
				while (!shouldStop) {
					// Reset the value to handle any errors
					needsRestart = 0;
					IHeartBeat masterHearBeat = loadBalancerSlave.getMasterHeartBeat();
					IApplicationServer actualMasterApplicationServer = masterHearBeat == null ? null : masterHearBeat.getAppServer();
					if (previousMasterAppServerId == -1) {
						previousMasterAppServerId = actualMasterApplicationServer == null ? -1 : actualMasterApplicationServer.getID();
					}
					Timestamp lastMasterAccessedTimeFromHeartBeat = loadBalancerSlave.getLastSlaveAccessedTime();
					Timestamp sysDate = new Timestamp(System.currentTimeMillis());

					boolean masterIsShuttingDown = false;
					if (masterHearBeat != null && masterHearBeat.getStatus() != null) {
						masterIsShuttingDown = masterHearBeat.getStatus().getApplicationServerStatus() == 4;
						if (masterIsShuttingDown) {
							loadBalancerSlave.debug("MASTER IS SHUTTING DOWN!!!");
						}
					}

					// A new master counts as just heard from, so it is not judged by the old
					// master's last poll time.
					if (actualMasterApplicationServer != null && previousMasterAppServerId != actualMasterApplicationServer.getID()) {
						// if the master has changed set the lastMasterAccessTime
						// to now
						lastMasterAccessedTimeFromHeartBeat = sysDate;
						previousMasterAppServerId = actualMasterApplicationServer.getID();
					}

					loadBalancerSlave.debug("lastMasterAccessedTimeFromHeartBeat=" + lastMasterAccessedTimeFromHeartBeat + ", ");

					boolean readDb = lastMasterAccessedTimeFromHeartBeat == null || masterIsShuttingDown;
					if (!readDb) {
						// The database is read once the difference between now and the master's
						// last poll, both as values from ABSDateUtils.fromTimestampToLong, reaches
						// WAIT_SECONDS.
						long difference = ABSDateUtils.fromTimestampToLong(sysDate) - ABSDateUtils.fromTimestampToLong(lastMasterAccessedTimeFromHeartBeat);

						readDb = (difference >= WAIT_SECONDS);
					}

					if (readDb) {
						Timestamp masterAccessTimeDB = null;
						try {
							masterAccessTimeDB = masterIsShuttingDown ? null : Main.getBean(LoadBalancerMgr.class).getMasterAccessTimestamp(loadBalancerSlave);
						}
						catch (NoDatabaseConnectionException ex) {
							loadBalancerSlave.debug("MonitorMasterForFailover NO DB CONNECTION");
							needsRestart = RESTART_AS_SLAVE;
							// break here and restart as slave
							break;
						}
						catch (ServerArchipelException ex) {
							// Any other error counts as a missing access time, which leads to the
							// master restart below.
							loadBalancerSlave.log(ex);
							masterAccessTimeDB = null;
						}
						// Trace: a first read of T1 stores T1, and a later read of T2 after T1
						// clears the stored value, so the read after that stores again. A null
						// read, or a time that is not after the stored one, restarts this server
						// as master. A shutting-down master skips the read, so it gives null and
						// the same result.
						if (lastMasterAccessTimeDB == null && masterAccessTimeDB != null) {
							lastMasterAccessTimeDB = masterAccessTimeDB;
						}
						else if (masterAccessTimeDB != null && masterAccessTimeDB.after(lastMasterAccessTimeDB)) {
							lastMasterAccessTimeDB = null;
						}
						else {
							// break here and restart as master
							needsRestart = RESTART_AS_MASTER;
							shouldStop = true;
							break;
						}
					}
					if (!shouldStop) {
						try {
							monitor.wait(1000L * WAIT_SECONDS);
						}
						catch (InterruptedException e) {
							// Only stop() ends the monitor; an interrupt is cleared so the next wait
							// waits its full interval again.
						}
					}
				}
				// The restart thread retries testDatabaseConnection, waiting WAIT_SECONDS after
				// each failure. It then restarts the load balancer service inside its own session,
				// passing true when restarting as slave.
				if (needsRestart > 0) {
					loadBalancerSlave.debug("  \n MonitorMasterForFailover restart as " + (needsRestart == RESTART_AS_SLAVE ? "SLAVE" : "MASTER"));
					new Thread("LoadBalancer-Master-Startup") {
						@Override
						public void run() {
							boolean restartAttempt = true;
							while (restartAttempt) {
								try {
									AppServer.getInstance().testDatabaseConnection();
									restartAttempt = false;
								}
								catch (Exception ex) {
									loadBalancerSlave.log(ex);
									synchronized (monitor) {
										try {
											monitor.wait(1000L * WAIT_SECONDS);
										}
										catch (InterruptedException e) {
											// Cleared, so the next try still waits out the back-off.
										}
									}
								}
							}
							AppServer.startSession(AppServer.getInstance().createDummySession(null));
							try { 
								AppServer.getInstance().reStartLoadBalancerService(needsRestart == RESTART_AS_SLAVE);
							}
							finally {
								AppServer.endSession();
							}
						}
					}.start();
				}
			}
			finally {
				// The session is ended only if startSession returned, so each start is matched by
				// one end.
				if(nestedSessionCreated) {
					AppServer.endSession();
				}
			}
		}
	}

	/**
	 * Blocks until run is waiting; notify then ends that wait and the loop exits because
	 * shouldStop is set.
	 */
	public void stop() {
		synchronized (monitor) {
			loadBalancerSlave.debug("MonitorMasterForFailover STOP");
			shouldStop = true;
			monitor.notify();
		}
	}
}
