/*
 * Serializable pairing of one application server with its latest status, with plain getters and
 * setters for both; either may be null.
 */
package obvatia.loadbalancer;

import java.io.Serializable;

public class HeartBeat implements IHeartBeat, Serializable {

	private static final long serialVersionUID = 1L;

	private IApplicationServer appServer;
	private HeartBeatStatus status;

	@Override
	public IApplicationServer getAppServer() {
		return appServer;
	}

	@Override
	public void setAppServer(IApplicationServer appServer) {
		this.appServer = appServer;
	}

	@Override
	public HeartBeatStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(HeartBeatStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints "-" for a missing server, so an empty heart beat reads "HeartBeat[-, null]".
		return "HeartBeat[" + (appServer == null ? "-" : appServer.getID()) + ", " + status + "]";
	}
}
