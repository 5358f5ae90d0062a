/*
 * Declares the persistence delegate for WebUserGridSettings, adding to the generic operations one
 * look-up of a web user's grid settings for a single page.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for WebUserGridSettings.
 */
public interface IPDWebUserGridSettings extends IPersistenceDelegate<WebUserGridSettings> {
	/**
	 * Keyed by user id and page together; the result is one object, not a list.
	 */
	WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException;
}
