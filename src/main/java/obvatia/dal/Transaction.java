package obvatia.dal;

import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.transactiondebug.ABSConnection;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * A database transaction: one connection taken from the TransactionManager with auto-commit off.
 * The transaction of the running call is bound to the thread by AppServer.startNestedTransaction
 * (done by AbsTransactionAspect); the static methods work on that current transaction.
 */
public class Transaction {

	private static final Logger log = Logger.getLogger(Transaction.class);

	private final String uniqueID = UUID.randomUUID().toString();
	private final Connection connection;
	private final Properties label;
	private long sysUserID;
	private boolean inUse;
	private boolean aborted;
	/** True while statements have run on the connection since the last commit or rollback. */
	private boolean pendingWork;
	private long createdAt = System.currentTimeMillis();
	private CacheManager cacheManager;
	private boolean caching;

	/**
	 * Opens a pooled connection labelled with label (isolation level, scope, caller).
	 */
	public Transaction(Properties label) throws SQLException {
		this.label = label;
		Connection pooled = TransactionManager.getInstance().createConnection(label);
		// while the transaction log is on, statements go through the debugging wrapper
		this.connection = pooled != null && TransactionDebugLogger.getInstance().isEnabled() ? new ABSConnection(pooled, this) : pooled;
		// A null connection is tolerated here, and the commit and rollback methods also skip a
		// null connection.
		if (connection != null) {
			connection.setAutoCommit(false);
			String isolation = label == null ? null : label.getProperty("TRANSACTION_ISOLATION");
			if (isolation != null) {
				// The property holds a JDBC isolation constant as digits. A non-numeric value
				// makes parseInt throw NumberFormatException.
				connection.setTransactionIsolation(Integer.parseInt(isolation));
			}
		}
	}

	/**
	 * Wraps a connection that was opened directly (e.g. the database-logging transaction).
	 *
	 * @param connection the connection
	 * @param inUse      whether the transaction is in use from the start
	 * @param autoCommit whether every statement commits on its own
	 */
	public Transaction(Connection connection, boolean inUse, boolean autoCommit) throws SQLException {
		// Without a label no isolation level is set, and the caller shows as empty in the logs.
		this.label = null;
		this.connection = connection;
		this.inUse = inUse;
		if (connection != null) {
			connection.setAutoCommit(autoCommit);
		}
	}

	// ---------------------------------------------------------------- current transaction

	private static Transaction current() {
		try {
			return AppServer.getCurrentTransaction();
		} catch (NoSuchElementException e) {
			throw new IllegalStateException("No transaction is bound to thread " + Thread.currentThread().getName()
					+ " (call through an @AbsTransactional/@AbsServerTransactional method)", e);
		}
	}

	/**
	 * The connection of the current thread's transaction.
	 */
	public static Connection getConnection() {
		Transaction t = current();
		// Handing out the connection marks work as pending even if no statement runs. The release
		// check may then log a false alarm.
		t.pendingWork = true;
		return t.getInternalConnection();
	}

	/**
	 * Commits the current thread's transaction.
	 */
	public static void commit() throws ServerArchipelException {
		try {
			current().internalCommit();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Rolls back the current thread's transaction; a failure is only logged.
	 */
	public static void rollback() {
		try {
			current().internalRollback();
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Rollback failed");
		}
	}

	/**
	 * Switches on the cache of the given type (see CacheManager) for the current transaction.
	 */
	public static void startCaching(int cacheType) {
		current().internalStartCaching(cacheType);
	}

	/**
	 * Whether the current transaction caches objects; false when no transaction is bound.
	 */
	public static boolean isCaching() {
		try {
			return current().isCachingInternal();
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- instance

	public Connection getInternalConnection() {
		return connection;
	}

	public void internalCommit() throws SQLException {
		// JDBC throws SQLException when commit is called in auto-commit mode, so the commit is
		// skipped then.
		if (connection != null && !connection.getAutoCommit()) {
			connection.commit();
		}
		pendingWork = false;
	}

	public void internalRollback() throws SQLException {
		// A closed connection is skipped because rolling it back would throw.
		if (connection != null && !connection.isClosed() && !connection.getAutoCommit()) {
			connection.rollback();
		}
		pendingWork = false;
	}

	public void internalStartCaching(int cacheType) {
		// The manager is created on first use. The getter is synchronized so that only one manager
		// is ever created.
		getCacheManager().startCaching(cacheType);
		caching = true;
	}

	public void internalStopCaching() {
		if (cacheManager != null) {
			cacheManager.stopCaching();
		}
		caching = false;
	}

	public boolean isCachingInternal() {
		return caching;
	}

	public synchronized CacheManager getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/**
	 * Logs a transaction that is released while statements ran after its last commit or
	 * rollback; the release rolls that work back.
	 */
	public void checkMissingCommitOrRollback() {
		// This method only logs; the open work is rolled back by the release itself.
		if (pendingWork && log.isDebugEnabled()) {
			log.debug("Transaction@" + uniqueID + " (" + getCaller()
					+ ") released without commit or rollback; open work is rolled back.");
		}
	}

	/**
	 * Logs the release of the transaction and how long it was open.
	 */
	public void logCloseOperation() {
		if (log.isDebugEnabled()) {
			log.debug("Transaction@" + uniqueID + " (" + getCaller() + ") " + (aborted ? "aborted" : "closed") + " after "
					+ (System.currentTimeMillis() - createdAt) + " ms");
		}
	}

	private String getCaller() {
		return label == null ? "" : label.getProperty("caller", "");
	}

	@Override
	public String toString() {
		return "Transaction@" + uniqueID;
	}
}
