/*
 * Declares one lookup on top of the generic delegate methods: all SystemUserPreference objects of
 * one system user at once.
 */
package obvatia.dal.applicationaccess.webX;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.applicationaccess.webX.Preference;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for SystemUserPreference.
 */
public interface IPDSystemUserPreference extends IPersistenceDelegate<SystemUserPreference> {
	/**
	 * Answers with a map from String keys to preferences, and may fail with
	 * ServerArchipelException.
	 */
	Map<String, SystemUserPreference> getSystemUserPreferences(long systemUserID) throws ServerArchipelException;
}
