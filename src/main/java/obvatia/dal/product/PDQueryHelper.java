package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Single-value and id-list look-ups of the product and contract persistence delegates: each runs one
 * statement on the current transaction's connection, with its values bound as parameters.
 */
public final class PDQueryHelper {

	private PDQueryHelper() {
	}

	/** Binds the values in order (null binds SQL NULL). */
	static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object value = params[i];
			if (value instanceof Boolean) {
				stmt.setString(i + 1, ((Boolean) value) ? "Y" : "N");
			} else {
				stmt.setObject(i + 1, value);
			}
		}
	}

	/** The first column of the first row as an object; null when no row. */
	public static Object queryValue(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The first column of the first row as a long; defaultValue when no row or NULL. */
	public static long queryLong(long defaultValue, String sql, Object... params) throws ServerArchipelException {
		Object value = queryValue(sql, params);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	/** The first column of the first row as a double; defaultValue when no row or NULL. */
	public static double queryDouble(double defaultValue, String sql, Object... params) throws ServerArchipelException {
		Object value = queryValue(sql, params);
		return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
	}

	/** The first column of the first row as a string; null when no row. */
	public static String queryString(String sql, Object... params) throws ServerArchipelException {
		Object value = queryValue(sql, params);
		return value == null ? null : value.toString();
	}

	/** True when the statement returns at least one row. */
	public static boolean exists(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The first column of every row as longs. */
	public static List<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<Long>();
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** Every row as an array of its column values (JDBC objects, NUMBER columns as BigDecimal). */
	public static List<Object[]> queryRows(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** Runs an insert/update/delete and returns the number of rows it changed. */
	public static int update(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
