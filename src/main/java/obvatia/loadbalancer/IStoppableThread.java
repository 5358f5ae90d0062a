package obvatia.loadbalancer;

/**
 * A load-balancer thread that runs until asked to stop.
 */
public interface IStoppableThread {

	/**
	 * Checked by the running loop; once this is true, the thread ends.
	 */
	boolean isShouldStop();

	void setShouldStop(boolean shouldStop);
}
