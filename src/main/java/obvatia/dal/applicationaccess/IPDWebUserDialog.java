package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the web-portal menu (groups with their dialogs) that a web user may open.
 */
public interface IPDWebUserDialog extends IPersistenceDelegate<WebMenuDialog> {

	/** The active menu groups with the dialogs that the web user has rights on. */
	ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException;

	/** All menu groups with all their dialogs, for development. */
	List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException;
}
