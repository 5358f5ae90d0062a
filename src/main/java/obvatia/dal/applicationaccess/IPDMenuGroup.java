/*
 * Declares MenuGroup persistence on top of IPersistenceDelegate: a lookup by menu id plus a read
 * and an update keyed by user group id, all reporting failure through ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDMenuGroup extends IPersistenceDelegate<MenuGroup> {
    List<MenuGroup> getAllForMenu(long menuId) throws ServerArchipelException;
    ArrayList<MenuGroup> getMenuGroupsPerUserGroup(long userGroupId, ArrayList<MenuGroup> currentMenuGroups) throws ServerArchipelException;
    ArrayList<MenuGroup> updateMenuGroupsPerUserGroup(long userGroupId, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException;
}
