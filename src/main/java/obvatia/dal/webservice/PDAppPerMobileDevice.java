/*
 * Stores one row per device UID and app code in APPPERMOBILEDEVICE: the app and OS versions, the
 * linked web user and the last date seen. The constructor sets the inherited SQL strings; create,
 * store and loadInfo then receive a statement prepared from them, bind the values by position and
 * run it. getIdForDeviceUUIDAndAppCode runs its own query on the current transaction's connection
 * to find an existing row.
 */
package obvatia.dal.webservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.webservice.AppPerMobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

@Repository
@Scope("prototype")
public class PDAppPerMobileDevice extends PersistenceDelegate<AppPerMobileDevice> implements IPDAppPerMobileDevice {

	public PDAppPerMobileDevice() {
		// getParams(9) has to match the nine columns listed; the ID comes first so create can bind
		// it at index 1.
		CREATE = "insert into APPPERMOBILEDEVICE (APPPERMOBILEDEVICE_ID, DEVICEUID, APPLICATIONCODE, APPLICATIONVERSION,"
				+ " OSVERSION, WEBUSER_ID, LASTDATESEEN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update APPPERMOBILEDEVICE set DEVICEUID = ?, APPLICATIONCODE = ?, APPLICATIONVERSION = ?, OSVERSION = ?,"
				+ " WEBUSER_ID = ?, LASTDATESEEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPPERMOBILEDEVICE_ID = ?";
		LOAD = "select APPPERMOBILEDEVICE_ID, DEVICEUID, APPLICATIONCODE, APPLICATIONVERSION, OSVERSION, WEBUSER_ID,"
				+ " LASTDATESEEN, TIMESTAMP from APPPERMOBILEDEVICE where APPPERMOBILEDEVICE_ID = ?";
		REMOVE = "delete from APPPERMOBILEDEVICE where APPPERMOBILEDEVICE_ID = ?";
	}

	/**
	 * Binds the eight non-ID columns in the order CREATE and STORE list them, starting at index i,
	 * and returns the next free index. From 2 it binds 2 to 9 and returns 10; from 1 it binds 1 to
	 * 8 and returns 9, where store puts the ID for its where clause.
	 */
	private int bindValues(PreparedStatement stmt, int i, AppPerMobileDevice po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getDeviceUID());
		stmt.setString(i++, po.getApplicationCode());
		stmt.setString(i++, po.getApplicationVersion());
		stmt.setString(i++, po.getOsVersion());
		if (po.getWebUser() != null) {
			stmt.setLong(i++, po.getWebUser().getID());
		} else {
			// A missing web user is written as SQL NULL, which loadInfo turns back into null.
			stmt.setNull(i++, Types.NUMERIC);
		}
		stmt.setDate(i++, po.getLastDateSeen());
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP always gets the current time, not the value held on po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, AppPerMobileDevice po, long sysUserID) throws Exception {
		// A positive ID on po is kept; otherwise a new one comes from getTableNextID.
		long id = po.getID() > 0 ? po.getID() : getTableNextID("APPPERMOBILEDEVICE");
		stmt.setLong(1, id);
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AppPerMobileDevice po, long sysUserID) throws Exception {
		int i = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppPerMobileDevice po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new NoDataFoundException();
			}
			po.setDeviceUID(rs.getString(2));
			po.setApplicationCode(rs.getString(3));
			po.setApplicationVersion(rs.getString(4));
			po.setOsVersion(rs.getString(5));
			// getLong gives 0 for NULL, so wasNull must be checked right after it.
			long webUserID = rs.getLong(6);
			po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
			po.setLastDateSeen(rs.getDate(7));
			po.setTimestamp(rs.getTimestamp(8));
		} finally {
			// Only the result set is closed here; the statement was passed in.
			DbUtils.close(rs);
		}
	}

	@Override
	public long getIdForDeviceUUIDAndAppCode(String deviceUID, String appCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select APPPERMOBILEDEVICE_ID from APPPERMOBILEDEVICE where DEVICEUID = ? and APPLICATIONCODE = ?");
			stmt.setString(1, deviceUID);
			stmt.setString(2, appCode);
			rs = stmt.executeQuery();
			// With several matching rows the first one returned wins.
			return rs.next() ? rs.getLong(1) : -1L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if ExceptionHandlerServer.handle returns without throwing.
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
