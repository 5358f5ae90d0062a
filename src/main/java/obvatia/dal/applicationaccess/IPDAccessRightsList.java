/*
 * Declares the persistence contract for access-rights lists: the generic store and load operations
 * come from IPersistenceDelegate typed to AccessRightsList, and one extra query returns the rights
 * of a user group.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for AccessRightsList.
 */
public interface IPDAccessRightsList extends IPersistenceDelegate<AccessRightsList> {
	/**
	 * Returns the access rights of the user group with this id as UserAccessRightsList entries;
	 * since only ServerArchipelException is declared, any SQLException must be wrapped before it
	 * reaches the caller.
	 */
	ArrayList<UserAccessRightsList> getAllForUserGroup(long userGroup_id) throws ServerArchipelException;
}
