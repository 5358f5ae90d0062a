/*
 * Loads two look-up tables into nested concurrent maps for server-side caches: status ids keyed by
 * status type and then code, and stay ids keyed by stay type and then number. Each method runs one
 * query on the transaction's connection, hands any exception to ExceptionHandlerServer and closes
 * its result set and statement in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads the status and stay look-up lists for the application server's caches.
 */
@Repository
@Scope("prototype")
public class PDServerCacheLists implements IPDServerCacheLists {

	@Override
	public ConcurrentMap<String, ConcurrentMap<String, Long>> getStatusesByTypeAndCode() throws ServerArchipelException {
		ConcurrentMap<String, ConcurrentMap<String, Long>> result = new ConcurrentHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows with a null type or code are filtered out because ConcurrentHashMap accepts no
			// null keys.
			stmt = Transaction.getConnection().prepareStatement("select STATUSTYPE, CODE, STATUS_ID from STATUS where STATUSTYPE is not null and CODE is not null");
			rs = stmt.executeQuery();
			// computeIfAbsent creates a type's inner map on its first row; when a type and code
			// repeat, the id of the last row read wins.
			while (rs.next())
				result.computeIfAbsent(rs.getString(1), k -> new ConcurrentHashMap<>()).put(rs.getString(2), rs.getLong(3));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If ExceptionHandlerServer.handle returns instead of throwing, the map holding the rows
		// read so far is returned.
		return result;
	}

	@Override
	public ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> getStaysByTypeAndNumber() throws ServerArchipelException {
		ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> result = new ConcurrentHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// No null filter here: getInt returns 0 for SQL null, so a null type or number is
			// filed under key 0.
			stmt = Transaction.getConnection().prepareStatement("select STAYTYPE, STAYNUMBER, STAY_ID from STAY");
			rs = stmt.executeQuery();
			while (rs.next())
				result.computeIfAbsent(rs.getInt(1), k -> new ConcurrentHashMap<>()).put(rs.getInt(2), rs.getLong(3));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
