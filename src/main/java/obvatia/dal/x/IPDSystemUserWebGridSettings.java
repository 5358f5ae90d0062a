/*
 * Declares the persistence of a system user's web grid settings, adding to the generic delegate
 * one lookup by system user and component.
 */
package obvatia.dal.x;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for SystemUserWebGridSettings.
 */
public interface IPDSystemUserWebGridSettings extends IPersistenceDelegate<SystemUserWebGridSettings> {
	/**
	 * The component argument is the page named in the method.
	 */
	SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long systemUserID, String component) throws ServerArchipelException;
}
