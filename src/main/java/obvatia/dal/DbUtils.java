package obvatia.dal;

import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Quiet closing of JDBC resources in finally blocks: null is ignored and a failure is only
 * logged.
 */
public final class DbUtils {

	private DbUtils() {
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				// A close failure is only logged, so it cannot replace the exception that a
				// finally block is already passing on.
				ExceptionHandlerServer.handleWithLogOnly(e, "Error closing result set");
			}
		}
	}

	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error closing statement");
			}
		}
	}

	/**
	 * Closes the result set, then its statement.
	 */
	public static void close(ResultSet rs, Statement stmt) {
		// Each close is guarded on its own, so a failure closing rs does not keep stmt open.
		close(rs);
		close(stmt);
	}
}
