package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Single-value queries and updates with bind parameters on the current transaction, for the
 * customer delegates that have no persistent object of their own.
 */
final class BasicQueries {

	private BasicQueries() {
	}

	/** The first column of the first row; null when there is no row. */
	static Object value(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	static long longValue(String sql, Object... params) throws ServerArchipelException {
		Object o = value(sql, params);
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}

	/** Runs the update; returns the row count. */
	static int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
