package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the business units a user group may work in (BUSINESSUNITPERUSERGROUP).
 */
public interface IPDBusinessUnitPerUserGroup extends IPersistenceDelegate<BusinessUnitPerUserGroup> {

	/**
	 * Matches the business unit by code, while isBusinessUnitDefinedForUser matches it by id
	 * through the system user.
	 */
	boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String businessUnitCode) throws ServerArchipelException;

	/** Whether the business unit is among those of the user group of the system user. */
	boolean isBusinessUnitDefinedForUser(long systemUserID, long businessUnitID) throws ServerArchipelException;
}
