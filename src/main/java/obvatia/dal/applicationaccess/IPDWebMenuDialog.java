package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the dialogs of web menu groups (WEBMENUDIALOG).
 */
public interface IPDWebMenuDialog extends IPersistenceDelegate<WebMenuDialog> {

	/**
	 * Checks by id alone and loads no object; any failure comes as ServerArchipelException.
	 */
	boolean existsWebMenuDialog(long webMenuDialogID) throws ServerArchipelException;
}
