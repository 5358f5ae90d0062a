package obvatia.callback.server;

import obvatia.forms.UserUI;

import java.io.Serializable;

/**
 * A change of the connected users sent to the server GUI: the user and whether it was added,
 * updated or removed.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UserUI user;
	/**
	 * The three flags are independent and all false at construction; no setter clears another.
	 */
	private boolean added;
	private boolean updated;
	private boolean removed;

	/**
	 * The user starts with no flag set; the sender marks the kind of change.
	 */
	public User(UserUI user) {
		this.user = user;
	}

	public UserUI getUser() {
		return user;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
}
