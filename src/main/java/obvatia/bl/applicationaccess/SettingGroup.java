/*
 * Data holder for a setting group: a name, an aBSAccesOnly flag and a password, each stored as
 * given with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SettingGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String groupName;
	private boolean aBSAccesOnly;
	private String password;

	public SettingGroup() {
	}

	/**
	 * Sets only the name; the ID stays unset and the flag stays false.
	 */
	public SettingGroup(String groupName) {
		this.groupName = groupName;
	}

	public SettingGroup(long id) {
		setID(id);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isABSAccesOnly() {
		return aBSAccesOnly;
	}

	public void setABSAccesOnly(boolean aBSAccesOnly) {
		this.aBSAccesOnly = aBSAccesOnly;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
