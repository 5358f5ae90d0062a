/*
 * Wraps a driver connection and forwards every Connection call to it unchanged, except the
 * prepareStatement overloads, which pass through debug. When the wrapper was built with a
 * transaction, debug returns an ABSPreparedStatement that records bound values and timing for that
 * transaction. Without one, the driver's own statement is returned and nothing is recorded. Plain
 * Statements and CallableStatements are never wrapped, so their SQL stays out of the debug log.
 * The wrapper keeps no state besides its two final fields, so closing, committing or rolling back
 * acts directly on the driver connection.
 */
package obvatia.dal.transactiondebug;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import obvatia.dal.Transaction;

/**
 * A connection of the server wrapped around the pooled driver connection, so that transaction
 * debugging can stand between the code and the driver: with a transaction given, its prepared
 * statements are logged (ABSPreparedStatement). Every call goes to the wrapped connection.
 */
public class ABSConnection implements Connection {

	/**
	 * The driver connection that receives every call; it is set once in the constructor and never
	 * replaced.
	 */
	private final Connection connection;
	/**
	 * Transaction whose prepared statements get logged; null turns logging off for every statement
	 * this wrapper prepares.
	 */
	private final Transaction trans;

	/**
	 * Wrapper without a transaction: prepareStatement then returns the driver's statements as they
	 * are.
	 */
	public ABSConnection(Connection connection) {
		this(connection, null);
	}

	/**
	 * Neither argument is checked; with a null connection the first forwarded call fails with a
	 * NullPointerException.
	 */
	public ABSConnection(Connection connection, Transaction trans) {
		this.connection = connection;
		this.trans = trans;
	}

	/**
	 * Chooses between the raw and the logging statement, and hands the SQL text along so the
	 * logging statement knows what it runs. Example: with trans set, prepareStatement("select 1")
	 * yields an ABSPreparedStatement over the driver's statement for that text; with trans null it
	 * yields the driver's statement itself.
	 */
	private PreparedStatement debug(String sql, PreparedStatement stmt) {
		return trans == null ? stmt : new ABSPreparedStatement(trans, sql, stmt);
	}

	/**
	 * The wrapped driver connection (e.g. for driver-specific calls).
	 */
	public Connection getInternalConnection() {
		// Anything prepared directly on the returned connection bypasses debug and is never
		// logged.
		return connection;
	}

	/**
	 * Whether the wrapped connection is open and answers.
	 */
	public boolean isValid() throws SQLException {
		// isClosed is checked first, so a closed connection returns false without calling the
		// driver's isValid; the 5 is a timeout in seconds, as JDBC defines it.
		return !connection.isClosed() && connection.isValid(5);
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Not routed through debug: statements made here are never logged, even when a transaction
		// is set.
		return connection.createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String a0) throws SQLException {
		// Each prepareStatement overload prepares on the driver first, so a driver SQLException is
		// thrown before any wrapping happens.
		return debug(a0, connection.prepareStatement(a0));
	}

	@Override
	public CallableStatement prepareCall(String a0) throws SQLException {
		// Callable statements are likewise returned unwrapped and unlogged.
		return connection.prepareCall(a0);
	}

	@Override
	public String nativeSQL(String a0) throws SQLException {
		return connection.nativeSQL(a0);
	}

	@Override
	public void setAutoCommit(boolean a0) throws SQLException {
		connection.setAutoCommit(a0);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		// Commit and rollback go straight to the driver; the wrapper records nothing about
		// transaction boundaries.
		connection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
	}

	@Override
	public void close() throws SQLException {
		// Only the driver connection is closed; the wrapper tracks no statements of its own.
		connection.close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	@Override
	public void setReadOnly(boolean a0) throws SQLException {
		connection.setReadOnly(a0);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	@Override
	public void setCatalog(String a0) throws SQLException {
		connection.setCatalog(a0);
	}

	@Override
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int a0) throws SQLException {
		connection.setTransactionIsolation(a0);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	@Override
	public Statement createStatement(int a0, int a1) throws SQLException {
		return connection.createStatement(a0, a1);
	}

	@Override
	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
		return debug(a0, connection.prepareStatement(a0, a1, a2));
	}

	@Override
	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
		return connection.prepareCall(a0, a1, a2);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> a0) throws SQLException {
		connection.setTypeMap(a0);
	}

	@Override
	public void setHoldability(int a0) throws SQLException {
		connection.setHoldability(a0);
	}

	@Override
	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String a0) throws SQLException {
		return connection.setSavepoint(a0);
	}

	@Override
	public void rollback(Savepoint a0) throws SQLException {
		connection.rollback(a0);
	}

	@Override
	public void releaseSavepoint(Savepoint a0) throws SQLException {
		connection.releaseSavepoint(a0);
	}

	@Override
	public Statement createStatement(int a0, int a1, int a2) throws SQLException {
		return connection.createStatement(a0, a1, a2);
	}

	@Override
	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
		return debug(a0, connection.prepareStatement(a0, a1, a2, a3));
	}

	@Override
	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
		return connection.prepareCall(a0, a1, a2, a3);
	}

	@Override
	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
		return debug(a0, connection.prepareStatement(a0, a1));
	}

	@Override
	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
		// The key-column overloads wrap too, but only the SQL text, not the column indexes or
		// names, reaches the logging statement.
		return debug(a0, connection.prepareStatement(a0, a1));
	}

	@Override
	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
		return debug(a0, connection.prepareStatement(a0, a1));
	}

	@Override
	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	@Override
	public boolean isValid(int a0) throws SQLException {
		return connection.isValid(a0);
	}

	@Override
	public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
		connection.setClientInfo(a0, a1);
	}

	@Override
	public void setClientInfo(Properties a0) throws SQLClientInfoException {
		connection.setClientInfo(a0);
	}

	@Override
	public String getClientInfo(String a0) throws SQLException {
		return connection.getClientInfo(a0);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	@Override
	public Array createArrayOf(String a0, Object[] a1) throws SQLException {
		return connection.createArrayOf(a0, a1);
	}

	@Override
	public Struct createStruct(String a0, Object[] a1) throws SQLException {
		return connection.createStruct(a0, a1);
	}

	@Override
	public void setSchema(String a0) throws SQLException {
		connection.setSchema(a0);
	}

	@Override
	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	@Override
	public void abort(Executor a0) throws SQLException {
		connection.abort(a0);
	}

	@Override
	public void setNetworkTimeout(Executor a0, int a1) throws SQLException {
		connection.setNetworkTimeout(a0, a1);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// If the driver connection is itself an instance of iface it is returned directly;
		// otherwise the request goes on to the driver's unwrap. Asking for Connection.class
		// therefore yields the driver connection, never this wrapper, and statements prepared on
		// the result are not logged.
		return iface.isInstance(connection) ? iface.cast(connection) : connection.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Mirrors unwrap: true when the driver connection is an instance of iface or reports that
		// it wraps one. For ABSConnection.class it is true only if the wrapped connection is
		// itself an ABSConnection.
		return iface.isInstance(connection) || connection.isWrapperFor(iface);
	}
}
