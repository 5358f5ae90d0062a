/*
 * Implements the pool interface on one named UCP pool, built once in the constructor and shared by
 * every borrow. Labelled borrows go through the registered callback, which picks or relabels a
 * pooled connection. Connections handed back may be wrapped by the transaction debugger, so
 * closing and invalidating first reach the pooled connection inside. An aborted connection is
 * marked invalid before it is closed, so the pool does not hand it out again.
 */
package obvatia.dal;

import obvatia.dal.transactiondebug.ABSConnection;
import obvatia.util.PropertiesChecked;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.LabelableConnection;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;
import oracle.ucp.jdbc.ValidConnection;

import org.apache.log4j.Logger;

/**
 * The Oracle Universal Connection Pool of the server's database. The database URL is the source;
 * the settings DBUser, DBPassword, DBMinConnections (default 1), DBMaxConnections (default 50) and
 * DBConnectionWaitTimeout (seconds, default 30) come from the server properties. A "jdbc:h2:" URL
 * is pooled through H2's own data source; any other through Oracle's. Connections are borrowed
 * with labels (isolation level, scope, caller) that a labeling callback applies.
 */
public class OracleUCPHelper implements IAbsConnectionHelper {

	/**
	 * This is also the key under which destroyConnectionPool finds the pool in the UCP manager, so
	 * both uses change together.
	 */
	private static final String POOL_NAME = "ABSConnectionPool";

	private final Logger errorLog;
	private final PoolDataSource pds;

	public OracleUCPHelper(Logger errorLog, String source, PropertiesChecked prop) throws SQLException {
		this.errorLog = errorLog;
		pds = PoolDataSourceFactory.getPoolDataSource();
		pds.setConnectionPoolName(POOL_NAME);
		pds.setConnectionFactoryClassName(source != null && source.startsWith("jdbc:h2:")
				? "org.h2.jdbcx.JdbcDataSource" : "oracle.jdbc.pool.OracleDataSource");
		pds.setURL(source);
		pds.setUser(prop.getProperty("DBUser"));
		pds.setPassword(prop.getProperty("DBPassword", ""));
		// The initial and minimum sizes share this one value. A non-numeric setting here, or in
		// the max or timeout settings, throws NumberFormatException out of the constructor.
		int min = Integer.parseInt(prop.getProperty("DBMinConnections", "1"));
		pds.setInitialPoolSize(min);
		pds.setMinPoolSize(min);
		pds.setMaxPoolSize(Integer.parseInt(prop.getProperty("DBMaxConnections", "50")));
		pds.setConnectionWaitTimeout(Integer.parseInt(prop.getProperty("DBConnectionWaitTimeout", "30")));
		pds.registerConnectionLabelingCallback(new LabelingCallback());
	}

	@Override
	public Connection openCon(Properties label) throws SQLException {
		// A null label borrows any connection without asking for labels.
		return label == null ? pds.getConnection() : pds.getConnection(label);
	}

	@Override
	public Connection openTestConnection() throws SQLException {
		return pds.getConnection();
	}

	@Override
	public void closeConn(Connection conn, boolean abort) throws SQLException {
		if (conn == null) {
			return;
		}
		// The ValidConnection check only matches the pool's own connection, so the debugging
		// wrapper must be removed first. Without this, an aborted connection would return to the
		// pool as usable.
		conn = unwrap(conn);
		if (abort && conn instanceof ValidConnection) {
			((ValidConnection) conn).setInvalid();
		}
		conn.close();
	}

	@Override
	public boolean isValidConnection(Connection conn) throws SQLException {
		if (conn == null || conn.isClosed()) {
			return false;
		}
		// Pooled connections report the pool's validity flag; any other connection falls back to a
		// JDBC check with a 5 second timeout.
		return conn instanceof ValidConnection ? ((ValidConnection) conn).isValid() : conn.isValid(5);
	}

	@Override
	public void invalidateConnection(Connection conn) throws SQLException {
		conn = unwrap(conn);
		if (conn instanceof ValidConnection) {
			((ValidConnection) conn).setInvalid();
		}
	}

	/**
	 * The pooled connection behind a debugging wrapper.
	 */
	private static Connection unwrap(Connection conn) {
		return conn instanceof ABSConnection ? ((ABSConnection) conn).getInternalConnection() : conn;
	}

	@Override
	public int getNumberOfUsedConnections() {
		try {
			return pds.getBorrowedConnectionsCount();
		} catch (SQLException e) {
			errorLog.error("Connection pool: " + e.getMessage());
			return 0;
		}
	}

	@Override
	public int getMaxNumberOfConnectionsInPool() {
		return pds.getMaxPoolSize();
	}

	@Override
	public void destroyConnectionPool() throws Exception {
		UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager().destroyConnectionPool(POOL_NAME);
	}

	/**
	 * Reuses a connection whose labels match (cost 0), else any connection, which configure()
	 * then labels and sets to the requested isolation level.
	 */
	private static class LabelingCallback implements ConnectionLabelingCallback {

		@Override
		public int cost(Properties requested, Properties current) {
			// Example: a request {TRANSACTION_ISOLATION=2, scope=sequence} against a connection
			// with exactly those labels costs 0 and is taken as is. Any difference costs 10, so a
			// matching connection is preferred and otherwise configure relabels one. An empty
			// request costs 0 for every connection.
			if (requested == null || requested.isEmpty()) {
				return 0;
			}
			return requested.equals(current) ? 0 : 10;
		}

		@Override
		public boolean configure(Properties requested, Object conn) {
			try {
				LabelableConnection lc = (LabelableConnection) conn;
				Properties current = lc.getConnectionLabels();
				// Old labels are removed first so the connection carries exactly the requested
				// set, and later cost checks can compare it as equal.
				if (current != null) {
					for (String name : current.stringPropertyNames()) {
						lc.removeConnectionLabel(name);
					}
				}
				for (String name : requested.stringPropertyNames()) {
					lc.applyConnectionLabel(name, requested.getProperty(name));
				}
				String isolation = requested.getProperty("TRANSACTION_ISOLATION");
				if (isolation != null) {
					((Connection) conn).setTransactionIsolation(Integer.parseInt(isolation));
				}
				return true;
			} catch (SQLException e) {
				// Returning false tells the pool this connection could not be configured for the
				// request.
				return false;
			}
		}
	}
}
