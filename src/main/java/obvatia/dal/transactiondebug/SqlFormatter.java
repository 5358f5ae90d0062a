package obvatia.dal.transactiondebug;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Writes a bound value as an SQL literal in the transaction log: strings quoted, dates as
 * TO_DATE(...), NULL for null.
 */
public class SqlFormatter {

	public String format(Object o) throws SQLException {
		if (o == null) {
			return "NULL";
		}
		if (o instanceof String || o instanceof Character) {
			// Single quotes are doubled, so O'Neil is written as 'O''Neil'.
			return "'" + o.toString().replace("'", "''") + "'";
		}
		// Timestamp must be checked before java.util.Date, its superclass, or the milliseconds
		// would be lost.
		if (o instanceof Timestamp) {
			// A new SimpleDateFormat on each call, because SimpleDateFormat is not thread-safe.
			return "TO_TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(o) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
		}
		if (o instanceof java.util.Date) {
			return "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o) + "', 'YYYY-MM-DD HH24:MI:SS')";
		}
		if (o instanceof Boolean) {
			// Booleans are written as the characters 'Y' and 'N'.
			return ((Boolean) o).booleanValue() ? "'Y'" : "'N'";
		}
		return o.toString();
	}
}
