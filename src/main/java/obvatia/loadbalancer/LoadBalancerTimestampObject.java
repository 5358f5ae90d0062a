package obvatia.loadbalancer;

import java.sql.Timestamp;

/**
 * For a process the master monitors: when its executor last reported it, and whether that report
 * came from a heart beat (false until the first one).
 */
public class LoadBalancerTimestampObject {

	private Timestamp timestamp;
	/**
	 * False until a heart beat of the executor first reports the process; true after that.
	 */
	private boolean reported;

	/**
	 * Neither value is checked, so a null timestamp is kept.
	 */
	public LoadBalancerTimestampObject(Timestamp timestamp, boolean reported) {
		this.timestamp = timestamp;
		this.reported = reported;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}
}
