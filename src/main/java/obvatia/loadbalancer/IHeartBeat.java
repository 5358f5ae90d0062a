package obvatia.loadbalancer;

/**
 * What one application server tells another about itself: the server and its status.
 */
public interface IHeartBeat {

	/**
	 * May be null; HeartBeat.toString then shows "-".
	 */
	IApplicationServer getAppServer();

	void setAppServer(IApplicationServer appServer);

	HeartBeatStatus getStatus();

	void setStatus(HeartBeatStatus status);
}
