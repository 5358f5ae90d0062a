/*
 * Declares the persistence delegate for WebUserSession with two look-ups: one by customer id that
 * returns a session, and one by web session id that returns only a boolean.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserSession;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for WebUserSession.
 */
public interface IPDWebUserSession extends IPersistenceDelegate<WebUserSession> {
	WebUserSession getFirstWebuserSessionForCustomer(long custID) throws ServerArchipelException;
	/**
	 * Yields a yes or no for the web session id, not the session object.
	 */
	boolean getFirstWebuserSessionForSession(String webSessionID) throws ServerArchipelException;
}
