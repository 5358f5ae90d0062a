package obvatia.loadbalancer;

/**
 * Logging of the load balancer of this application server.
 */
public interface ILoadBalancerAppServer {

	void log(Exception th);

	/**
	 * Takes a context text as well, e.g. "UpdateFailoverMaster stopped".
	 */
	void log(Exception th, String message);

	void log(String message);

	void debug(String message);
}
