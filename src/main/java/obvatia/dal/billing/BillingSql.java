package obvatia.dal.billing;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The small statements of the billing delegates (one update, one value, a list of ids), run on the
 * connection of the current transaction with every value bound. Each method hands SQL errors to
 * ExceptionHandlerServer, as the delegates do.
 */
public final class BillingSql {

  /** Reads one row of a result set into an object. */
  public interface RowReader<T> {
    T read(ResultSet rs) throws SQLException;
  }

  private BillingSql() {
  }

  /** Binds params from index 1: java.util.Date as a SQL date, null as NULL. */
  public static void bind(PreparedStatement stmt, Object... params) throws SQLException {
    for (int i = 0; i < params.length; i++) {
      Object p = params[i];
      if (p == null) {
        stmt.setNull(i + 1, Types.NULL);
      } else if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof java.sql.Timestamp)) {
        stmt.setDate(i + 1, new java.sql.Date(((java.util.Date) p).getTime()));
      } else if (p instanceof Boolean) {
        stmt.setInt(i + 1, ((Boolean) p) ? 1 : 0);
      } else {
        stmt.setObject(i + 1, p);
      }
    }
  }

  /** Binds an id; 0 or less as NULL. */
  public static void setId(PreparedStatement stmt, int i, long id) throws SQLException {
    if (id <= 0) {
      stmt.setNull(i, Types.NUMERIC);
    } else {
      stmt.setLong(i, id);
    }
  }

  /** Runs an insert/update/delete; returns the number of rows. */
  public static int update(String sql, Object... params) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(sql);
      bind(stmt, params);
      return stmt.executeUpdate();
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
      return 0;
    } finally {
      DbUtils.close(stmt);
    }
  }

  /** Every row of the query, read by reader. */
  public static <T> ArrayList<T> list(String sql, RowReader<T> reader, Object... params) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<T> result = new ArrayList<>();
    try {
      stmt = con.prepareStatement(sql);
      bind(stmt, params);
      rs = stmt.executeQuery();
      while (rs.next()) {
        result.add(reader.read(rs));
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  /** The first row of the query, or null. */
  public static <T> T first(String sql, RowReader<T> reader, Object... params) throws ServerArchipelException {
    ArrayList<T> rows = list(sql, reader, params);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** First column of the first row as a long; 0 when no row or NULL. */
  public static long longValue(String sql, Object... params) throws ServerArchipelException {
    Long v = first(sql, rs -> rs.getLong(1), params);
    return v == null ? 0 : v;
  }

  public static double doubleValue(String sql, Object... params) throws ServerArchipelException {
    Double v = first(sql, rs -> rs.getDouble(1), params);
    return v == null ? 0 : v;
  }

  public static String stringValue(String sql, Object... params) throws ServerArchipelException {
    return first(sql, rs -> rs.getString(1), params);
  }

  public static java.sql.Date dateValue(String sql, Object... params) throws ServerArchipelException {
    return first(sql, rs -> rs.getDate(1), params);
  }

  /** True when the query returns a row. */
  public static boolean exists(String sql, Object... params) throws ServerArchipelException {
    return first(sql, rs -> Boolean.TRUE, params) != null;
  }

  /** The longs of the first column. */
  public static ArrayList<Long> ids(String sql, Object... params) throws ServerArchipelException {
    return list(sql, rs -> rs.getLong(1), params);
  }

  /** "col in (?, ?, ...)" for n values; "1 = 0" for none. */
  public static String in(String column, int n) {
    return n == 0 ? "1 = 0" : column + " in (" + PersistenceDelegate.getParams(n) + ")";
  }

  /** params followed by the values. */
  public static Object[] concat(Collection<?> values, Object... params) {
    List<Object> all = new ArrayList<>(java.util.Arrays.asList(params));
    all.addAll(values);
    return all.toArray();
  }
}
