/*
 * Persistent record pointing to one AccessRightsList through arl, which stays null until setArl is
 * called.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class UserAccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AccessRightsList arl;

	public UserAccessRightsList() {
	}

	public UserAccessRightsList(long id) {
		setID(id);
	}

	public AccessRightsList getArl() {
		return arl;
	}

	public void setArl(AccessRightsList arl) {
		this.arl = arl;
	}

}
