/*
 * Serializable record of one connected session, keyed by session id; only the workstation can
 * change after construction.
 */
package obvatia.forms;

import java.io.Serializable;

/**
 * A connected user as the server console lists it.
 */
public class UserUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final long sessionID;
	private final boolean singleTask;
	private String workstation;

	public UserUI(String userName, long sessionID, boolean singleTask, String workstation) {
		this.userName = userName;
		this.sessionID = sessionID;
		this.singleTask = singleTask;
		// Null becomes the empty string here and in the setter, so getWorkstation never returns
		// null.
		this.workstation = workstation == null ? "" : workstation;
	}

	public String getUserName() {
		return userName;
	}

	public long getSessionID() {
		return sessionID;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public String getWorkstation() {
		return workstation;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation == null ? "" : workstation;
	}
}
