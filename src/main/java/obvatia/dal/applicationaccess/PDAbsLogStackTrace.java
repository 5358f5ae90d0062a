/*
 * Writes and reads the one stack trace stored for an ABSLOG row, using the log's id as the key
 * instead of an id of its own. create overrides the base insert so that it returns that log id.
 * getStackTraceForAbsLog reads the row back by that id and returns null when the log has no trace.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The stack trace kept with an ABSLOG row (ABSLOGSTACKTRACE, keyed by ABSLOG_ID).
 */
@Repository
@Scope("prototype")
public class PDAbsLogStackTrace extends PersistenceDelegate<AbsLogStackTrace> implements IPDAbsLogStackTrace {

	public PDAbsLogStackTrace() {
		CREATE = "insert into ABSLOGSTACKTRACE (ABSLOG_ID, STACKTRACE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		REMOVE = "delete from ABSLOGSTACKTRACE where ABSLOG_ID = ?";
		LOAD = "select ABSLOG_ID, STACKTRACE, SYSTEMUSER_ID, TIMESTAMP from ABSLOGSTACKTRACE where ABSLOG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogStackTrace po, long sysUserID) throws Exception {
		long absLogID = po.getAbsLog().getID();
		stmt.setLong(1, absLogID);
		stmt.setString(2, po.getStackTrace());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return absLogID;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogStackTrace po, int i) throws SQLException {
		po.setAbsLog(new AbsLog(rs.getLong(i++)));
		po.setStackTrace(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public AbsLogStackTrace getStackTraceForAbsLog(long absLogID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, absLogID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			// Column 1 is skipped because it equals absLogID; both the key and the AbsLog stub
			// come from the argument.
			AbsLogStackTrace st = new AbsLogStackTrace(absLogID);
			st.setAbsLog(new AbsLog(absLogID));
			st.setStackTrace(rs.getString(2));
			st.setSystemUserID(rs.getLong(3));
			st.setTimestamp(rs.getTimestamp(4));
			return st;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			// The result set and statement are closed in finally on every path, including the
			// no-row return.
			DbUtils.close(rs, stmt);
		}
	}
}
