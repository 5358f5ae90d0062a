/*
 * Declares MenuItem persistence on IPersistenceDelegate, covering lookup by menu group, access
 * rights read and update per user group, a read-only check and grouping by dialog code.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Map;

public interface IPDMenuItem extends IPersistenceDelegate<MenuItem> {
    List<MenuItem> getAllForMenuGroup(long menuGroupId) throws ServerArchipelException;
    List<MenuItem> getAccessRightsPerUserGroup(long userGroupID, List<MenuItem> currentMenuItems) throws ServerArchipelException;
    List<MenuItem> updateAccessRightsPerUserGroup(long userGroupId, List<MenuItem> menuItems) throws ServerArchipelException;
    boolean isMenuItemReadOnly(long menuItemId, long userGroupId) throws ServerArchipelException;
    /**
     * The result maps each dialog code string to a list of Long menu item ids.
     */
    Map<String, List<Long>> getMenuItemIDsPerDialogCode(List<Long> menuItemIdList) throws ServerArchipelException;
}
