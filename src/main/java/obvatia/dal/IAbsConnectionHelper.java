package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The connection pool behind a TransactionManager.
 */
public interface IAbsConnectionHelper {

	/**
	 * Borrows a connection carrying the given labels (isolation level, scope, caller).
	 */
	public Connection openCon(Properties label) throws SQLException;

	/**
	 * Borrows a connection only to check that the database can be reached.
	 */
	public Connection openTestConnection() throws SQLException;

	/**
	 * Returns the connection to the pool; with abort it is discarded instead.
	 */
	public void closeConn(Connection conn, boolean abort) throws SQLException;

	/**
	 * Whether conn is still open and usable by the database.
	 */
	public boolean isValidConnection(Connection conn) throws SQLException;

	/**
	 * Marks the connection unusable, so the pool discards it when it is returned.
	 */
	public void invalidateConnection(Connection conn) throws SQLException;

	/**
	 * The number of connections currently borrowed from the pool.
	 */
	public int getNumberOfUsedConnections();

	/**
	 * The configured upper limit of the pool.
	 */
	public int getMaxNumberOfConnectionsInPool();

	/**
	 * Closes the pool and its connections, as when the server shuts down.
	 */
	public void destroyConnectionPool() throws Exception;
}
