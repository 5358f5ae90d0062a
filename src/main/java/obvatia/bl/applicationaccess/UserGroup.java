/*
 * Stores per-group user options as persistent data: whether the contact manager is active,
 * single-task mode, and values for password complexity and minimum length.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class UserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean contactManagerActive;
	private boolean singleTask;
	/**
	 * Both password ints start at zero and are stored as given, with no range or meaning enforced
	 * here.
	 */
	private int passwordComplexity;
	private int passwordMinLength;

	public UserGroup() {
	}

	public UserGroup(long id) {
		setID(id);
	}

	public boolean isContactManagerActive() {
		return contactManagerActive;
	}

	public void setContactManagerActive(boolean contactManagerActive) {
		this.contactManagerActive = contactManagerActive;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	public int getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(int passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

}
