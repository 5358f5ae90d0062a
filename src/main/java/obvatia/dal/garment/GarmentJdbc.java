package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Plain JDBC steps shared by the garment delegates for their own queries: bind the values in
 * order (null stays SQL null), run on the connection of the current transaction, and read rows.
 */
final class GarmentJdbc {

	/** Reads one row of a result set into an object. */
	interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	private GarmentJdbc() {
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	static String yn(boolean value) {
		return value ? "Y" : "N";
	}

	static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p instanceof Boolean) {
				stmt.setString(i + 1, yn((Boolean) p));
			} else if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof Timestamp)) {
				stmt.setTimestamp(i + 1, new Timestamp(((java.util.Date) p).getTime()));
			} else {
				stmt.setObject(i + 1, p);
			}
		}
	}

	static <R> ArrayList<R> list(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> result = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The first row read, or null when the query finds none. */
	static <R> R first(String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> rows = list(sql, reader, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The number in the first column of the first row; the default when no row or SQL null. */
	static long number(String sql, long whenNone, Object... params) throws ServerArchipelException {
		Long value = first(sql, rs -> {
			long v = rs.getLong(1);
			return rs.wasNull() ? null : v;
		}, params);
		return value == null ? whenNone : value;
	}

	static String text(String sql, Object... params) throws ServerArchipelException {
		return first(sql, rs -> rs.getString(1), params);
	}

	static int update(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new ServerArchipelException(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** An object ID column read as the ID, or -1 when SQL null. */
	static long id(ResultSet rs, int col) throws SQLException {
		long v = rs.getLong(col);
		return rs.wasNull() ? -1L : v;
	}

	/** An ID to bind: null when not positive. */
	static Long idOrNull(long id) {
		return id > 0 ? id : null;
	}
}
