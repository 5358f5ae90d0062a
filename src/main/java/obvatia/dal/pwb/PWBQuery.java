package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Statements of the residential (PWB) and OR-pack (ORS) persistence delegates that are not plain
 * create/store/load: each runs one statement on the current transaction's connection, with its
 * values bound as parameters.
 */
public final class PWBQuery {

	/** Reads one row of a result set into an object. */
	public interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	private PWBQuery() {
	}

	/** Binds the values in order; Boolean as 'Y'/'N', java.util.Date as a timestamp, null as SQL NULL. */
	static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object value = params[i];
			if (value instanceof Boolean) {
				stmt.setString(i + 1, ((Boolean) value) ? "Y" : "N");
			} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
				stmt.setTimestamp(i + 1, new Timestamp(((java.util.Date) value).getTime()));
			} else {
				stmt.setObject(i + 1, value);
			}
		}
	}

	/** Every row of the query, read by the reader. */
	public static <R> ArrayList<R> list(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<R> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The first row of the query read by the reader; null when there is none. */
	public static <R> R first(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> rows = list(sql, reader, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The first column of the first row; null when no row. */
	public static Object value(String sql, Object... params) throws ServerArchipelException {
		return first(sql, rs -> rs.getObject(1), params);
	}

	/** The first column of the first row as a long; defaultValue when no row or NULL. */
	public static long longValue(long defaultValue, String sql, Object... params) throws ServerArchipelException {
		Object value = value(sql, params);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	/** The first column of the first row as a string; null when no row or NULL. */
	public static String stringValue(String sql, Object... params) throws ServerArchipelException {
		Object value = value(sql, params);
		return value == null ? null : value.toString();
	}

	/** True when the query returns a row. */
	public static boolean exists(String sql, Object... params) throws ServerArchipelException {
		return !list(sql, rs -> Boolean.TRUE, params).isEmpty();
	}

	/** Runs an insert/update/delete; the number of rows changed. */
	public static int execute(String sql, Object... params) throws ServerArchipelException {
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

	/** The id as a bind value: null for 0 or less (no link). */
	public static Long id(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}

	/** The id of a linked object as a bind value: null when there is none. */
	public static Long id(obvatia.bl.PersistentObject po) {
		return po == null || po.getID() <= 0 ? null : Long.valueOf(po.getID());
	}

	/** The long of a column, -1 when NULL. */
	public static long optLong(ResultSet rs, int column) throws SQLException {
		long v = rs.getLong(column);
		return rs.wasNull() ? -1 : v;
	}
}
