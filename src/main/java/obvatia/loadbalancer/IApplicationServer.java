package obvatia.loadbalancer;

/**
 * An application server of a cluster (implemented by ApplicationServer).
 */
public interface IApplicationServer {

	/**
	 * The server's id, which HeartBeat.toString prints.
	 */
	long getID();

	String getServerName();

	long getServerPort();
}
