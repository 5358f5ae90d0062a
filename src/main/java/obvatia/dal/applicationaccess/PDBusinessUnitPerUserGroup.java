package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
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
 * BusinessUnitPerUserGroup rows (BUSINESSUNITSPERUSERGROUP).
 */
@Repository
@Scope("prototype")
public class PDBusinessUnitPerUserGroup extends PersistenceDelegate<BusinessUnitPerUserGroup> implements IPDBusinessUnitPerUserGroup {

	private static final String FIELDS = "BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBusinessUnitPerUserGroup() {
		CREATE = "insert into BUSINESSUNITSPERUSERGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update BUSINESSUNITSPERUSERGROUP set USERGROUP_ID = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITSPERUSERGROUP_ID = ?";
		REMOVE = "delete from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
		LOAD = "select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, BusinessUnitPerUserGroup po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("BUSINESSUNITSPERUSERGROUP");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnitPerUserGroup po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, BusinessUnitPerUserGroup po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getUserGroup() != null ? po.getUserGroup().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnitPerUserGroup po) throws Exception {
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

	static void read(ResultSet rs, BusinessUnitPerUserGroup po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setUserGroup(rs.wasNull() ? null : new UserGroup(id));
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<BusinessUnitPerUserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP" + (where != null ? " where " + where : "") + " order by BUSINESSUNITSPERUSERGROUP_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<BusinessUnitPerUserGroup> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<BusinessUnitPerUserGroup> result = new ArrayList<>();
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
				BusinessUnitPerUserGroup po = new BusinessUnitPerUserGroup();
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
	public boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String businessUnitCode) throws ServerArchipelException {
		Object n = value("select count(*) from BUSINESSUNITSPERUSERGROUP BUG join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID"
				+ " where BUG.USERGROUP_ID = ? and BU.CODE = ?", userGroupID, businessUnitCode);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}

	@Override
	public boolean isBusinessUnitDefinedForUser(long systemUserID, long businessUnitID) throws ServerArchipelException {
		Object n = value("select count(*) from BUSINESSUNITSPERUSERGROUP BUG join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID"
				+ " where SU.SYSTEMUSER_ID = ? and BUG.BUSINESSUNIT_ID = ?", systemUserID, businessUnitID);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
