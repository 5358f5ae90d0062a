package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.applicationaccess.LicenseTransType;
import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.LicenseInfoAdjustment;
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
 * LicenseInfoAdjustment rows (LICENSEINFOADJUSTMENT).
 */
@Repository
@Scope("prototype")
public class PDLicenseInfoAdjustment extends PersistenceDelegate<LicenseInfoAdjustment> implements IPDLicenseInfoAdjustment {

	private static final String FIELDS = "LICENSEINFOADJUSTMENT_ID, FIRSTLICENSEINFO_ID, MODULECODE, MODULENAME, NEWVALUE, OLDVALUE, PLANT_ID, SECONDLICENSEINFO_ID, LICENSETRANSTYPE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLicenseInfoAdjustment() {
		CREATE = "insert into LICENSEINFOADJUSTMENT (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update LICENSEINFOADJUSTMENT set FIRSTLICENSEINFO_ID = ?, MODULECODE = ?, MODULENAME = ?, NEWVALUE = ?, OLDVALUE = ?, PLANT_ID = ?, SECONDLICENSEINFO_ID = ?, LICENSETRANSTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSEINFOADJUSTMENT_ID = ?";
		REMOVE = "delete from LICENSEINFOADJUSTMENT where LICENSEINFOADJUSTMENT_ID = ?";
		LOAD = "select " + FIELDS + " from LICENSEINFOADJUSTMENT where LICENSEINFOADJUSTMENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LicenseInfoAdjustment po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("LICENSEINFOADJUSTMENT");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LicenseInfoAdjustment po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, LicenseInfoAdjustment po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getFirstLicenseInfo() != null ? po.getFirstLicenseInfo().getID() : 0);
		stmt.setString(index++, po.getModuleCode());
		stmt.setString(index++, po.getModuleName());
		stmt.setString(index++, po.getNewValue());
		stmt.setString(index++, po.getOldValue());
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getSecondLicenseInfo() != null ? po.getSecondLicenseInfo().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getLicenseTransType() != null ? po.getLicenseTransType().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LicenseInfoAdjustment po) throws Exception {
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

	static void read(ResultSet rs, LicenseInfoAdjustment po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setFirstLicenseInfo(rs.wasNull() ? null : new LicenseInfo(id));
		po.setModuleCode(rs.getString(index++));
		po.setModuleName(rs.getString(index++));
		po.setNewValue(rs.getString(index++));
		po.setOldValue(rs.getString(index++));
		id = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(index++);
		po.setSecondLicenseInfo(rs.wasNull() ? null : new LicenseInfo(id));
		id = rs.getLong(index++);
		po.setLicenseTransType(rs.wasNull() ? null : new LicenseTransType(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<LicenseInfoAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LICENSEINFOADJUSTMENT" + (where != null ? " where " + where : "") + " order by LICENSEINFOADJUSTMENT_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<LicenseInfoAdjustment> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<LicenseInfoAdjustment> result = new ArrayList<>();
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
				LicenseInfoAdjustment po = new LicenseInfoAdjustment();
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

	@Override
	public boolean existsComparisonBetweenLicenses(long firstLicenseInfoID, long secondLicenseInfoID) throws ServerArchipelException {
		Object n = value("select count(*) from LICENSEINFOADJUSTMENT where FIRSTLICENSEINFO_ID = ? and SECONDLICENSEINFO_ID = ?",
				firstLicenseInfoID, secondLicenseInfoID);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
