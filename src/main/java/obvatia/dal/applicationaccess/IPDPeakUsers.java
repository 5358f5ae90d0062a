/*
 * Declares persistence for peak user counts: besides the generic delegate operations it stores
 * licence and user totals, updates and adds total rows, checks a login against the counts, and
 * reads current, historic and per-server peaks. Several methods return raw ArrayLists, so their
 * element types are not checked at compile time.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for PeakUsers.
 */
public interface IPDPeakUsers extends IPersistenceDelegate<PeakUsers> {
	ArrayList<PeakUsers> getCollectionForLogin() throws ServerArchipelException;
	void updateTotalPeakUsers() throws ServerArchipelException;
	/**
	 * Takes two longs named stl and ftl; storeUsers below takes single and full user counts in the
	 * same order of kinds.
	 */
	void storeLicenses(long stl, long ftl) throws ServerArchipelException;
	/**
	 * Declares no checked exception, unlike its neighbours, so failures in it cannot reach callers
	 * as ServerArchipelException.
	 */
	void addPeakUsersTotalsRow();
	void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException;
	/**
	 * Returns an int for the login check and declares plain Exception, so callers must handle any
	 * checked exception, not only ServerArchipelException.
	 */
	int checkLogin(boolean isSingleTaskSysUser) throws Exception;
	/**
	 * Filtered by server name and port and a java.sql.Date start; returns a raw ArrayList.
	 */
	ArrayList getPeakUsers(String serverName, int serverPort, Date dateFrom) throws ServerArchipelException;
	ArrayList getActualPeakUsers() throws ServerArchipelException;
	ArrayList getHistoryPeakUsers(Date datefrom) throws ServerArchipelException;
	ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException;
	/**
	 * Returns the current entry for one server, identified by name and port as in getPeakUsers.
	 */
	PeakUsers getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException;
}
