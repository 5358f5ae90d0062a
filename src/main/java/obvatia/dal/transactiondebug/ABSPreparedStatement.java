/*
 * Wraps a driver PreparedStatement for one logged transaction. Each parameter setter first passes
 * the index and value to saveObject, inherited from DebuggableStatement, and only then binds it on
 * the driver, so the recorded values follow the driver's bindings index by index. The four
 * no-argument executions (executeQuery, executeUpdate, execute, executeLargeUpdate) are bracketed
 * by start and end. Every other call, including batches and the String-taking executes, goes to
 * the driver statement untimed. The transaction and the SQL text are handed to DebuggableStatement
 * once, in the constructor, before any value is bound.
 */
package obvatia.dal.transactiondebug;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import obvatia.dal.Transaction;

/**
 * A prepared statement of a debugged transaction (see ABSConnection): it keeps the bound values
 * and logs each execution with its time through DebuggableStatement (transaction log and
 * SQLTracker's grouped totals); every call goes to the driver's statement.
 */
public class ABSPreparedStatement extends DebuggableStatement implements PreparedStatement {

	/**
	 * Driver statement behind every call; being final, one wrapper serves exactly one prepared SQL
	 * text.
	 */
	private final PreparedStatement stmt;

	/**
	 * Called by ABSConnection.debug with the same SQL the driver statement was prepared from. The
	 * transaction is set before setupStatement receives the text, and each wrapper gets its own
	 * new SqlFormatter.
	 */
	public ABSPreparedStatement(Transaction trans, String sql, PreparedStatement stmt) {
		this.stmt = stmt;
		setTrans(trans);
		setupStatement(sql, new SqlFormatter());
	}

	/**
	 * Turns the checked ParameterIndexOutOfBoundsException from saveObject into an SQLException,
	 * keeping it as the cause, so the setters can keep the JDBC throws clause. Because every
	 * setter calls this before the driver, an index the debug side rejects fails before the driver
	 * binds anything.
	 */
	private void save(int parameterIndex, Object value) throws SQLException {
		try {
			saveObject(parameterIndex, value);
		} catch (ParameterIndexOutOfBoundsException e) {
			// The message is kept, so the SQLException reads like the debug side's complaint about
			// the index.
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns the driver statement when it is an instance of iface, otherwise defers to its
		// unwrap; asking for PreparedStatement.class thus gives the unlogged driver statement.
		return iface.isInstance(stmt) ? iface.cast(stmt) : stmt.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(stmt) || stmt.isWrapperFor(iface);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// start runs before the driver call and end in finally, so the time is taken even when the
		// driver throws. Only the execute call is timed: rows read later from the returned
		// ResultSet are not counted.
		start();
		try {
			return stmt.executeQuery();
		} finally {
			end();
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		start();
		try {
			return stmt.executeUpdate();
		} finally {
			end();
		}
	}

	@Override
	public void setNull(int a0, int a1) throws SQLException {
		// A null is recorded for the index; the SQL type a1 is passed only to the driver.
		save(a0, null);
		stmt.setNull(a0, a1);
	}

	@Override
	public void setBoolean(int a0, boolean a1) throws SQLException {
		save(a0, a1);
		stmt.setBoolean(a0, a1);
	}

	@Override
	public void setByte(int a0, byte a1) throws SQLException {
		save(a0, a1);
		stmt.setByte(a0, a1);
	}

	@Override
	public void setShort(int a0, short a1) throws SQLException {
		save(a0, a1);
		stmt.setShort(a0, a1);
	}

	@Override
	public void setInt(int a0, int a1) throws SQLException {
		// Primitive values are boxed for saveObject, so binding 42 records an Integer 42.
		save(a0, a1);
		stmt.setInt(a0, a1);
	}

	@Override
	public void setLong(int a0, long a1) throws SQLException {
		save(a0, a1);
		stmt.setLong(a0, a1);
	}

	@Override
	public void setFloat(int a0, float a1) throws SQLException {
		save(a0, a1);
		stmt.setFloat(a0, a1);
	}

	@Override
	public void setDouble(int a0, double a1) throws SQLException {
		save(a0, a1);
		stmt.setDouble(a0, a1);
	}

	@Override
	public void setBigDecimal(int a0, BigDecimal a1) throws SQLException {
		save(a0, a1);
		stmt.setBigDecimal(a0, a1);
	}

	@Override
	public void setString(int a0, String a1) throws SQLException {
		save(a0, a1);
		stmt.setString(a0, a1);
	}

	@Override
	public void setBytes(int a0, byte[] a1) throws SQLException {
		save(a0, a1);
		stmt.setBytes(a0, a1);
	}

	@Override
	public void setDate(int a0, Date a1) throws SQLException {
		save(a0, a1);
		stmt.setDate(a0, a1);
	}

	@Override
	public void setTime(int a0, Time a1) throws SQLException {
		save(a0, a1);
		stmt.setTime(a0, a1);
	}

	@Override
	public void setTimestamp(int a0, Timestamp a1) throws SQLException {
		save(a0, a1);
		stmt.setTimestamp(a0, a1);
	}

	@Override
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
		// The stream object itself goes to saveObject; the length a2 is passed only to the driver.
		save(a0, a1);
		stmt.setAsciiStream(a0, a1, a2);
	}

	@Override
	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException {
		save(a0, a1);
		stmt.setUnicodeStream(a0, a1, a2);
	}

	@Override
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
		save(a0, a1);
		stmt.setBinaryStream(a0, a1, a2);
	}

	@Override
	public void clearParameters() throws SQLException {
		// Only the driver's parameters are cleared; nothing on the debug side is reset here.
		stmt.clearParameters();
	}

	@Override
	public void setObject(int a0, Object a1, int a2) throws SQLException {
		save(a0, a1);
		stmt.setObject(a0, a1, a2);
	}

	@Override
	public void setObject(int a0, Object a1) throws SQLException {
		save(a0, a1);
		stmt.setObject(a0, a1);
	}

	@Override
	public boolean execute() throws SQLException {
		start();
		try {
			// Timed like executeQuery; the boolean is the driver's answer to whether the first
			// result is a ResultSet.
			return stmt.execute();
		} finally {
			end();
		}
	}

	@Override
	public void addBatch() throws SQLException {
		// Batches are neither recorded nor timed: addBatch and executeBatch go straight to the
		// driver.
		stmt.addBatch();
	}

	@Override
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException {
		save(a0, a1);
		stmt.setCharacterStream(a0, a1, a2);
	}

	@Override
	public void setRef(int a0, Ref a1) throws SQLException {
		save(a0, a1);
		stmt.setRef(a0, a1);
	}

	@Override
	public void setBlob(int a0, Blob a1) throws SQLException {
		save(a0, a1);
		stmt.setBlob(a0, a1);
	}

	@Override
	public void setClob(int a0, Clob a1) throws SQLException {
		save(a0, a1);
		stmt.setClob(a0, a1);
	}

	@Override
	public void setArray(int a0, Array a1) throws SQLException {
		save(a0, a1);
		stmt.setArray(a0, a1);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return stmt.getMetaData();
	}

	@Override
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException {
		save(a0, a1);
		stmt.setDate(a0, a1, a2);
	}

	@Override
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException {
		save(a0, a1);
		stmt.setTime(a0, a1, a2);
	}

	@Override
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException {
		save(a0, a1);
		stmt.setTimestamp(a0, a1, a2);
	}

	@Override
	public void setNull(int a0, int a1, String a2) throws SQLException {
		// As in the two-argument setNull, only null is recorded; the type and type name reach the
		// driver alone.
		save(a0, null);
		stmt.setNull(a0, a1, a2);
	}

	@Override
	public void setURL(int a0, URL a1) throws SQLException {
		save(a0, a1);
		stmt.setURL(a0, a1);
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Parameter metadata comes from the driver, so its parameter count is the driver's and
		// does not depend on what saveObject accepts.
		return stmt.getParameterMetaData();
	}

	@Override
	public void setRowId(int a0, RowId a1) throws SQLException {
		save(a0, a1);
		stmt.setRowId(a0, a1);
	}

	@Override
	public void setNString(int a0, String a1) throws SQLException {
		save(a0, a1);
		stmt.setNString(a0, a1);
	}

	@Override
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setNCharacterStream(a0, a1, a2);
	}

	@Override
	public void setNClob(int a0, NClob a1) throws SQLException {
		save(a0, a1);
		stmt.setNClob(a0, a1);
	}

	@Override
	public void setClob(int a0, Reader a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setClob(a0, a1, a2);
	}

	@Override
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setBlob(a0, a1, a2);
	}

	@Override
	public void setNClob(int a0, Reader a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setNClob(a0, a1, a2);
	}

	@Override
	public void setSQLXML(int a0, SQLXML a1) throws SQLException {
		save(a0, a1);
		stmt.setSQLXML(a0, a1);
	}

	@Override
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException {
		save(a0, a1);
		stmt.setObject(a0, a1, a2, a3);
	}

	@Override
	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setAsciiStream(a0, a1, a2);
	}

	@Override
	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setBinaryStream(a0, a1, a2);
	}

	@Override
	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException {
		save(a0, a1);
		stmt.setCharacterStream(a0, a1, a2);
	}

	@Override
	public void setAsciiStream(int a0, InputStream a1) throws SQLException {
		save(a0, a1);
		stmt.setAsciiStream(a0, a1);
	}

	@Override
	public void setBinaryStream(int a0, InputStream a1) throws SQLException {
		save(a0, a1);
		stmt.setBinaryStream(a0, a1);
	}

	@Override
	public void setCharacterStream(int a0, Reader a1) throws SQLException {
		save(a0, a1);
		stmt.setCharacterStream(a0, a1);
	}

	@Override
	public void setNCharacterStream(int a0, Reader a1) throws SQLException {
		save(a0, a1);
		stmt.setNCharacterStream(a0, a1);
	}

	@Override
	public void setClob(int a0, Reader a1) throws SQLException {
		save(a0, a1);
		stmt.setClob(a0, a1);
	}

	@Override
	public void setBlob(int a0, InputStream a1) throws SQLException {
		save(a0, a1);
		stmt.setBlob(a0, a1);
	}

	@Override
	public void setNClob(int a0, Reader a1) throws SQLException {
		save(a0, a1);
		stmt.setNClob(a0, a1);
	}

	@Override
	public void setObject(int a0, Object a1, SQLType a2, int a3) throws SQLException {
		// Only the value is recorded; the SQL type and the scale or length go to the driver alone.
		save(a0, a1);
		stmt.setObject(a0, a1, a2, a3);
	}

	@Override
	public void setObject(int a0, Object a1, SQLType a2) throws SQLException {
		save(a0, a1);
		stmt.setObject(a0, a1, a2);
	}

	@Override
	public long executeLargeUpdate() throws SQLException {
		// Timed like executeQuery, with end in finally, so a failed update is still measured.
		start();
		try {
			return stmt.executeLargeUpdate();
		} finally {
			end();
		}
	}

	@Override
	public ResultSet executeQuery(String a0) throws SQLException {
		// The String-taking executions run SQL other than the text given to setupStatement and go
		// to the driver without start or end, so they are never logged.
		return stmt.executeQuery(a0);
	}

	@Override
	public int executeUpdate(String a0) throws SQLException {
		return stmt.executeUpdate(a0);
	}

	@Override
	public void close() throws SQLException {
		// Closes the driver statement only; no debug state is reset.
		stmt.close();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return stmt.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int a0) throws SQLException {
		stmt.setMaxFieldSize(a0);
	}

	@Override
	public int getMaxRows() throws SQLException {
		return stmt.getMaxRows();
	}

	@Override
	public void setMaxRows(int a0) throws SQLException {
		stmt.setMaxRows(a0);
	}

	@Override
	public void setEscapeProcessing(boolean a0) throws SQLException {
		stmt.setEscapeProcessing(a0);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return stmt.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int a0) throws SQLException {
		stmt.setQueryTimeout(a0);
	}

	@Override
	public void cancel() throws SQLException {
		stmt.cancel();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return stmt.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		stmt.clearWarnings();
	}

	@Override
	public void setCursorName(String a0) throws SQLException {
		stmt.setCursorName(a0);
	}

	@Override
	public boolean execute(String a0) throws SQLException {
		return stmt.execute(a0);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return stmt.getResultSet();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return stmt.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return stmt.getMoreResults();
	}

	@Override
	public void setFetchDirection(int a0) throws SQLException {
		stmt.setFetchDirection(a0);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return stmt.getFetchDirection();
	}

	@Override
	public void setFetchSize(int a0) throws SQLException {
		stmt.setFetchSize(a0);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return stmt.getFetchSize();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return stmt.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return stmt.getResultSetType();
	}

	@Override
	public void addBatch(String a0) throws SQLException {
		stmt.addBatch(a0);
	}

	@Override
	public void clearBatch() throws SQLException {
		stmt.clearBatch();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// Runs the batch on the driver without start or end.
		return stmt.executeBatch();
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Answered by the driver statement, which was prepared on the connection that
		// ABSConnection wraps.
		return stmt.getConnection();
	}

	@Override
	public boolean getMoreResults(int a0) throws SQLException {
		return stmt.getMoreResults(a0);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return stmt.getGeneratedKeys();
	}

	@Override
	public int executeUpdate(String a0, int a1) throws SQLException {
		return stmt.executeUpdate(a0, a1);
	}

	@Override
	public int executeUpdate(String a0, int[] a1) throws SQLException {
		return stmt.executeUpdate(a0, a1);
	}

	@Override
	public int executeUpdate(String a0, String[] a1) throws SQLException {
		return stmt.executeUpdate(a0, a1);
	}

	@Override
	public boolean execute(String a0, int a1) throws SQLException {
		return stmt.execute(a0, a1);
	}

	@Override
	public boolean execute(String a0, int[] a1) throws SQLException {
		return stmt.execute(a0, a1);
	}

	@Override
	public boolean execute(String a0, String[] a1) throws SQLException {
		return stmt.execute(a0, a1);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return stmt.getResultSetHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return stmt.isClosed();
	}

	@Override
	public void setPoolable(boolean a0) throws SQLException {
		stmt.setPoolable(a0);
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return stmt.isPoolable();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		stmt.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return stmt.isCloseOnCompletion();
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		return stmt.getLargeUpdateCount();
	}

	@Override
	public void setLargeMaxRows(long a0) throws SQLException {
		stmt.setLargeMaxRows(a0);
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		return stmt.getLargeMaxRows();
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		return stmt.executeLargeBatch();
	}

	@Override
	public long executeLargeUpdate(String a0) throws SQLException {
		return stmt.executeLargeUpdate(a0);
	}

	@Override
	public long executeLargeUpdate(String a0, int a1) throws SQLException {
		return stmt.executeLargeUpdate(a0, a1);
	}

	@Override
	public long executeLargeUpdate(String a0, int[] a1) throws SQLException {
		return stmt.executeLargeUpdate(a0, a1);
	}

	@Override
	public long executeLargeUpdate(String a0, String[] a1) throws SQLException {
		return stmt.executeLargeUpdate(a0, a1);
	}

	/**
	 * The quoting helpers come from the driver statement, so the driver's rules for literals and
	 * identifiers apply.
	 */
	@Override
	public String enquoteLiteral(String a0) throws SQLException {
		return stmt.enquoteLiteral(a0);
	}

	@Override
	public String enquoteIdentifier(String a0, boolean a1) throws SQLException {
		return stmt.enquoteIdentifier(a0, a1);
	}

	@Override
	public boolean isSimpleIdentifier(String a0) throws SQLException {
		return stmt.isSimpleIdentifier(a0);
	}

	@Override
	public String enquoteNCharLiteral(String a0) throws SQLException {
		return stmt.enquoteNCharLiteral(a0);
	}
}
