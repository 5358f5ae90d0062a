/*
 * Persistent link row that pairs one UserGroup with one BusinessUnit. Both references start as
 * null and are passed through unchanged.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class BusinessUnitPerUserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UserGroup userGroup;
	private BusinessUnit businessUnit;

	public BusinessUnitPerUserGroup() {
	}

	/**
	 * Sets only the inherited ID. Both sides of the link must still be set.
	 */
	public BusinessUnitPerUserGroup(long id) {
		setID(id);
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

}
