package obvatia.dal.applicationaccess;


import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * LicenseInfo rows (LICENSEINFO).
 */
@Repository
@Scope("prototype")
public class PDLicenseInfo extends PersistenceDelegate<LicenseInfo> {

	private static final String FIELDS = "LICENSEINFO_ID, LICENSE, LICENSEFILENAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDLicenseInfo() {
		CREATE = "insert into LICENSEINFO (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update LICENSEINFO set LICENSE = ?, LICENSEFILENAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSEINFO_ID = ?";
		REMOVE = "delete from LICENSEINFO where LICENSEINFO_ID = ?";
		LOAD = "select " + FIELDS + " from LICENSEINFO where LICENSEINFO_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LicenseInfo po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("LICENSEINFO");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LicenseInfo po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, LicenseInfo po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getLicense());
		stmt.setString(index++, po.getLicenseFilename());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LicenseInfo po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, LicenseInfo po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setLicense(rs.getString(index++));
		po.setLicenseFilename(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<LicenseInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LICENSEINFO" + (where != null ? " where " + where : "") + " order by LICENSEINFO_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<LicenseInfo> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<LicenseInfo> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object p : params)
				bindValue(stmt, index++, p);
			if (bindCriteria)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				LicenseInfo po = new LicenseInfo();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private Object value(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
