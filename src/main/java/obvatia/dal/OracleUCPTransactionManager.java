/*
 * Backs TransactionManager with an Oracle UCP connection pool reached through an OracleUCPHelper.
 * The constructor builds the helper, reads the pool size and the connection wait timeout, and
 * proves the database is reachable with a test connection. getTransaction builds a labelled
 * Transaction, registers it in ConnectionPoolUtils' pool and returns it. closeTransaction rolls
 * the transaction back, returns its connection to the pool and unregisters it. createConnection
 * opens pooled connections one at a time behind a static semaphore, and closeAllConnections tears
 * the whole pool down.
 */
package obvatia.dal;

import obvatia.bl.Main;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dal.transactiondebug.ABSConnection;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDatabaseConnectionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.PropertiesChecked;
import obvatia.util.SingletonException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import oracle.ucp.jdbc.LabelableConnection;

import org.apache.log4j.Logger;

/**
 * This class manages the database connection pool.
 * 
 */

public class OracleUCPTransactionManager extends TransactionManager {

	private static final Logger logger = Logger.getLogger(OracleUCPTransactionManager.class);
	private IAbsConnectionHelper helper = null;
	private DatabaseMetaData meta = null;
	/**
	 * Static, so every instance shares one permit: at most one thread opens a connection at a
	 * time.
	 */
	private static Semaphore lock = new Semaphore(1);
	/**
	 * Number of seconds a caller waits for that permit; set by the constructor, with a default of
	 * 30.
	 */
	private static int connectionWaitTimeout;
	/**
	 * constructor for OracleUCPTransactionManager class
	 * 
	 * @param source
	 * @param prop
	 * @throws SingletonException
	 * @throws SQLException
	 */
	public OracleUCPTransactionManager(String source, PropertiesChecked prop) throws SingletonException, SQLException {
		Connection con = null;
		try {
			helper = new OracleUCPHelper(ExceptionHandlerServer.getErrorLog(), source, prop);
			// Max. number of DB connections which can be opened in the
			// connection pool
			maxConnectionDB = helper.getMaxNumberOfConnectionsInPool();
			// Integer.parseInt throws NumberFormatException for a non-numeric value, and that
			// exception escapes the constructor.
			connectionWaitTimeout = Integer.parseInt(prop.getProperty("DBConnectionWaitTimeout", "30"));
			// The finally closes the test connection with abort=false, whether or not reading its
			// metadata fails.
			con = helper.openTestConnection();
			ExceptionHandlerServer.addToLog("...Test connection successfull. DB version: "
					+ con.getMetaData().getDatabaseProductVersion() + ". Driver version: "
					+ con.getMetaData().getDriverName() + " jdbc driver " + con.getMetaData().getDriverVersion());
		} catch (SQLException sqle) {
			throw sqle;
		} finally {
			if (con != null) {
				helper.closeConn(con, false);
			}
		}
	}

	/***********************************************************/
	/* overriding of abstract mehtod in parent class */
	/**********************************************************/
	public void closeAllConnections() throws Exception {
		// Clears the transaction registry before destroying the pool, then drops the inherited
		// transactionManager reference.
		ConnectionPoolUtils.clearTransPool();
		if (helper != null)
			helper.destroyConnectionPool();
		transactionManager = null;
	}


    /***********************************************************/
    /*create a transaction for oracle server
     /**********************************************************/
	public Transaction getTransaction(long sysUserID, String callerClassName, String callerMethodName)
			throws ServerArchipelException {
		// Fails fast with a ServerArchipelException while no helper exists.
		if (helper == null) {
			throw new ServerArchipelException(res.getString("msgServer_not_connected"), "");
		}
		try {
			// The label asks for READ_COMMITTED isolation and records the scope general and the
			// caller as Class.method.
			Properties label = new Properties();

			label.setProperty("TRANSACTION_ISOLATION", Integer.toString(Connection.TRANSACTION_READ_COMMITTED));
			label.setProperty("scope", "general"); //$NON-NLS-1$
			label.setProperty("caller", callerClassName + "." + callerMethodName);

			Transaction trans = new Transaction(label);
			trans.setSysUserID(sysUserID);
			trans.setInUse(true);

			// The transaction is registered under its unique ID before its connection is checked.
			ConnectionPoolUtils.addInTransPool(trans.getUniqueID(), trans);
			// In debug mode, open transactions are tracked: this call passes 0 here, and
			// closeTransaction passes 1.
			if (ExceptionHandlerBase.isDebugWorkingMode()) {
				maintainOpenTransactions(trans, 0);
			}

			// A Transaction without an internal connection is reported as
			// NoDatabaseConnectionException through the catch below.
			if (trans.getInternalConnection() == null) {
				throw new SQLException();
			} else {
				return trans;
			}
		} catch (SQLException e) {
			throw new NoDatabaseConnectionException(res.getString("msgNo_database"), e.getMessage());
		}
	}

	/***********************************************************/
	/****check validation of the connection************************/
	/**********************************************************/
	public boolean isValidConnection(java.sql.Connection conn) throws SQLException {
		// ABSConnection wrappers validate themselves; any other connection is checked by the
		// helper.
		if (conn instanceof ABSConnection) {
			return ((ABSConnection) conn).isValid();
		} else {
			return helper.isValidConnection(conn);
		}
	}

	/***********************************************************/
	/****invalidate a connection************************************/
	/**********************************************************/

	public void invalidateConnection(Connection con) throws SQLException {
		helper.invalidateConnection(con);
	}


	/***********************************************************/
	/****close a oracle connection*********************************/
	/**********************************************************/
	public void closeTransaction(Transaction trans, boolean abort) {
		// Returning early for null or already-closed transactions makes a second close a no-op.
		if (trans == null || !trans.isInUse()) {
			return;
		}

		try {
			if (trans.isCachingInternal()) {
				trans.internalStopCaching();
			}

			// roll back uncommitted work before the connection goes back to the pool
			trans.internalRollback();
			// clear the session logging info when DB session logging is enabled
			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			// Cleanup runs only if logging settings exist, app-server session logging is on and
			// the connection still validates; failures here are only logged.
			if (databaseLogging.getDatabaseSettingsLoggingInfo() != null 
					&& databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer()
					&& isValidConnection(trans.getInternalConnection())) {
				databaseLogging.cleanConnectionInfo(trans.getInternalConnection());
			}
		} catch (Exception sae) {
			ExceptionHandlerServer.handleWithLogOnly(sae, res.getString("msgTransaction_cannot"));
		} finally {
			// This finally always runs, so the connection is returned and the transaction
			// unregistered even when rollback fails; abort is passed to closeConn and recorded on
			// the transaction.
			try {
				if (trans.getInternalConnection() != null) {
					helper.closeConn(trans.getInternalConnection(), abort);
				}
				if (abort) {
					trans.setAborted(true);
				}
				trans.setInUse(false);
				ConnectionPoolUtils.removeFromTransPool(trans.getUniqueID());
				if (ExceptionHandlerBase.isDebugWorkingMode()) {
					maintainOpenTransactions(trans, 1);
				}
			} catch (SQLException sae) {
				ExceptionHandlerServer.handleWithLogOnly(sae,
						"Error closing DB connection/removing from connection pool! "
								+ "      Transaction ID: " + trans.getUniqueID());
			}
		}
	}

	public String getDriverInfo() throws SQLException {
		// meta is first set by createConnection, so this returns null until a connection has been
		// opened.
		if (meta == null) {
			return null;
		}
		return meta.getDriverVersion();
	}


	/*****************************************************************/
	/***********create a new connection****************************/
	/**************************************************************/
	public Connection createConnection(Properties label) throws SQLException {
		Connection c = null;
		String mess = "";
		boolean permit = false;
		try {
			// Waits up to connectionWaitTimeout seconds; with the default of 30, a caller still
			// blocked after 30 seconds gets an SQLException.
			permit = lock.tryAcquire(connectionWaitTimeout, TimeUnit.SECONDS);
			if (!permit)
				throw new SQLException(res.getString("msgNo_database"));
			c = helper.openCon(label);
			meta = c.getMetaData();
			// Assumes pooled connections implement UCP's LabelableConnection; the labels are
			// logged only at debug level.
			if (((LabelableConnection) c).getConnectionLabels() != null) {
				mess = ((LabelableConnection) c).getConnectionLabels().getProperty("scope") + "  -  "
						+ ((LabelableConnection) c).getConnectionLabels().getProperty("caller");
				logToLogger(mess);
			}
		} catch (InterruptedException e) {
			// Only tryAcquire can be interrupted here, so c is still null: the interrupt flag is
			// restored and null is returned.
			Thread.currentThread().interrupt();
			return c;
		} finally {
			// Only a permit actually taken is released, so the semaphore count never rises above
			// one.
			if (permit) {
				lock.release();
			}
		}

		return c;
	}

	// calculate the number of used connections
	public int getNumberOfUsedConnections() {

		// Returns 0 when no helper exists.
		return helper != null ? helper.getNumberOfUsedConnections() : 0;
	}
	// get the max number of connections in pool
	public int getMaxNumberOfConnectionsInPool() {

		return helper != null ? helper.getMaxNumberOfConnectionsInPool() : 0;
	}


	/**
	 * This method does not store the new instance.
	 */
	public static void setUpTransactionManagers(String source, PropertiesChecked prop) throws SQLException, SingletonException {
		new OracleUCPTransactionManager(source, prop);
	}


	public void setServerShutDown(boolean shutDown) {
		// serverShutDown is a field inherited from TransactionManager.
		serverShutDown = shutDown;
	}

	private void logToLogger(String message) {
		if (logger.isDebugEnabled()) {
			logger.debug(message);
		}
	}
}
