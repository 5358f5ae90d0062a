package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The user and timestamp of the last change of a row, read (and locked) before a store to detect
 * concurrent changes.
 */
public class POUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long systemUserID;
	private Timestamp timestamp;

	/**
	 * Leaves the user id 0 and the timestamp null.
	 */
	public POUpdateInfo() {
	}

	/**
	 * Both values are taken as given; nothing is read here.
	 */
	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
