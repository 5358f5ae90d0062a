/*
 * Holds one extra per-workstation option as a persistent row.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkstationExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean, stored as given with no range check, and zero until set.
	 */
	private int allowChangeGDNDelDate;

	public WorkstationExtraInfo() {
	}

	public WorkstationExtraInfo(long id) {
		setID(id);
	}

	public int getAllowChangeGDNDelDate() {
		return allowChangeGDNDelDate;
	}

	public void setAllowChangeGDNDelDate(int allowChangeGDNDelDate) {
		this.allowChangeGDNDelDate = allowChangeGDNDelDate;
	}

}
