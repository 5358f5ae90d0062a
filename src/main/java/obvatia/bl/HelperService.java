package obvatia.bl;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Look-ups of single values by code in any table, in the caller's transaction: the id of the row
 * whose columns have the given values, one column of such a row, the default row of a table.
 */
@Service
@Scope("prototype")
public class HelperService extends GenericService {

	// ------------------------------------------------------------------ ids by code

	/**
	 * The idFieldName of the row of tableName whose fieldName equals value;
	 * ExhaustedResultSetException when there is none.
	 */
	public static long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		// Argument order differs from the two- and three-pair forms: here fieldName comes before
		// idFieldName.
		return getIDByCode(tableName, idFieldName, 1, new String[] { fieldName }, new Object[] { value });
	}

	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, 2, new String[] { fieldName1, fieldName2 }, new Object[] { value1, value2 });
	}

	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2, String fieldName3, Object value3) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, 3, new String[] { fieldName1, fieldName2, fieldName3 },
				new Object[] { value1, value2, value3 });
	}

	/**
	 * The idFieldName of the first row whose first pairs fieldNames equal the values.
	 */
	public static long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {
		Object[] row = firstRow(tableName, idFieldName, pairs, fieldNames, values);
		if (row == null) {
			// The message lists every pair, e.g. "T.T_ID not found for CODE=A, PLANT_ID=3".
			throw new ExhaustedResultSetException(tableName + "." + idFieldName + " not found for " + describe(pairs, fieldNames, values));
		}
		// a found row whose id column is SQL null gives 0, as the column read as a long
		return row[0] == null ? 0 : ((Number) row[0]).longValue();
	}

	/**
	 * Instance form of getIDByCode(tableName, fieldName, idFieldName, value).
	 */
	public long getIdByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		return getIDByCode(tableName, fieldName, idFieldName, value);
	}

	/**
	 * The smallest idFieldName of the rows of tableName whose fieldName equals value;
	 * ExhaustedResultSetException when there is none.
	 */
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		// min() always yields one row, so no match comes back as a null value, not as no row;
		// hence the null check here.
		Object id = getObjectByCode(tableName, "min(" + idFieldName + ")", 1, new String[] { fieldName }, new Object[] { value });
		if (id == null) {
			throw new ExhaustedResultSetException(tableName + "." + idFieldName + " not found for " + fieldName + "=" + value);
		}
		return ((Number) id).longValue();
	}

	// ------------------------------------------------------------------ values by code

	/**
	 * The column fieldName of the first row whose first pairs conditionFields equal the values;
	 * null when there is none.
	 */
	public static Object getObjectByCode(String tableName, String fieldName, int pairs, String[] conditionFields, Object[] values) throws ServerArchipelException {
		Object[] row = firstRow(tableName, fieldName, pairs, conditionFields, values);
		return row == null ? null : row[0];
	}

	/** The column fieldName of the first row whose first pairs conditionFields equal the values, as a one-element array; null when there is no row. */
	private static Object[] firstRow(String tableName, String fieldName, int pairs, String[] conditionFields, Object[] values) throws ServerArchipelException {
		// "where 0 = 0" lets every condition start with " and ", also when pairs is 0; then the
		// first row of the table is returned. Table and column names go into the SQL text as
		// given; only values are bound.
		StringBuilder sql = new StringBuilder("select ").append(fieldName).append(" from ").append(tableName).append(" where 0 = 0");
		for (int i = 0; i < pairs; i++) {
			// A null value becomes "is null", since "= ?" bound to null matches no row in SQL;
			// such a pair has no placeholder, so the bind loop skips it too.
			sql.append(values[i] == null ? " and " + conditionFields[i] + " is null" : " and " + conditionFields[i] + " = ?");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			// index moves only for non-null values, so it keeps step with the placeholders: values
			// {A, null, 5} bind A to 1 and 5 to 2.
			for (int i = 0; i < pairs; i++) {
				if (values[i] != null) {
					bind(stmt, index++, values[i]);
				}
			}
			rs = stmt.executeQuery();
			// Only the first row is read; with several matches, which one comes first is up to the
			// database, as there is no order by.
			return rs.next() ? new Object[] { rs.getObject(1) } : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e, tableName + "." + fieldName);
			// Reached only when the handler returns instead of throwing; the caller then sees the
			// same as no row.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * As getObjectByCode, converted to type (numbers, dates, strings).
	 */
	public static <T> T getObjectByCode(String tableName, String fieldName, int pairs, String[] conditionFields, Object[] values,
			Class<T> type) throws ServerArchipelException {
		return convert(getObjectByCode(tableName, fieldName, pairs, conditionFields, values), type);
	}

	@SuppressWarnings("unchecked")
	private static <T> T convert(Object value, Class<T> type) {
		if (value == null || type.isInstance(value)) {
			return (T) value;
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Long.class) {
				return (T) Long.valueOf(n.longValue());
			} else if (type == Integer.class) {
				return (T) Integer.valueOf(n.intValue());
			} else if (type == Double.class) {
				return (T) Double.valueOf(n.doubleValue());
			} else if (type == BigDecimal.class) {
				// Through toString, so a Double 0.1 gives BigDecimal 0.1, not its binary
				// expansion.
				return (T) new BigDecimal(n.toString());
			}
		}
		if (value instanceof java.util.Date) {
			// Dates are rebuilt from their milliseconds, so the time of day carries over to every
			// date type.
			long time = ((java.util.Date) value).getTime();
			if (type == java.sql.Date.class) {
				return (T) new java.sql.Date(time);
			} else if (type == Timestamp.class) {
				return (T) new Timestamp(time);
			} else if (type == java.util.Date.class) {
				return (T) new java.util.Date(time);
			}
		}
		if (type == String.class) {
			// Any other value asked for as String is its toString, e.g. BigDecimal 12.50 gives
			// "12.50".
			return (T) value.toString();
		}
		// Any other pair of value and type throws ClassCastException.
		return type.cast(value);
	}

	// ------------------------------------------------------------------ other look-ups and updates

	/**
	 * The id of the row of table marked USEASDEFAULT = 'Y'.
	 */
	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		// The id column is taken to be the table name plus "_ID"; with several rows marked 'Y',
		// the first one read is used.
		Object id = getObjectByCode(table, table + "_ID", 1, new String[] { "USEASDEFAULT" }, new Object[] { "Y" });
		if (id == null) {
			ABSResourceBundle res = ABSResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale);
			throw new ExhaustedResultSetException(res.getString("msgNoDefaultForTable") + " " + table);
		}
		return ((Number) id).longValue();
	}

	/**
	 * Sets the given columns (name to value) of the row of tableName whose idColumnName is id.
	 */
	public void updateColumns(String tableName, String idColumnName, long id, Map<String, Object> columns) throws ServerArchipelException {
		// No columns: no statement runs, so a missing row goes unnoticed as well.
		if (columns == null || columns.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("update ").append(tableName).append(" set ");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : columns.entrySet()) {
			// Values are collected in the same loop, so placeholders and values follow the map's
			// iteration order together.
			sql.append(values.isEmpty() ? "" : ", ").append(e.getKey()).append(" = ?");
			values.add(e.getValue());
		}
		sql.append(" where ").append(idColumnName).append(" = ?");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			for (Object v : values) {
				bind(stmt, index++, v);
			}
			// The id takes the last placeholder, after all column values.
			stmt.setLong(index, id);
			// The update count is not checked: an id without a row changes nothing and raises no
			// error.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e, tableName);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static void bind(PreparedStatement stmt, int index, Object value) throws SQLException {
		if (value == null) {
			// Null is bound with the VARCHAR type, whatever the column's type is.
			stmt.setNull(index, java.sql.Types.VARCHAR);
		} else if (value instanceof Boolean) {
			// Booleans are stored as the text 'Y' or 'N', the form USEASDEFAULT = 'Y' uses.
			stmt.setString(index, ((Boolean) value).booleanValue() ? "Y" : "N");
		} else if (value instanceof Character) {
			stmt.setString(index, value.toString());
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			stmt.setObject(index, value);
		}
	}

	private static String describe(int pairs, String[] fieldNames, Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs; i++) {
			sb.append(i == 0 ? "" : ", ").append(fieldNames[i]).append('=').append(values[i]);
		}
		return sb.toString();
	}
}
