package obvatia.loadbalancer;

/**
 * The master's thread that keeps the FAILOVERMASTER record and the list of live servers up to
 * date; the monitor lets stop() end its 30-second wait early.
 */
public interface IUpdateFailoverMaster extends IStoppableThread {

	/**
	 * The object the loop waits on; stop notifies it to end the wait.
	 */
	Object getMonitor();
}
