package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.ComportConfiguration;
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
 * ComportConfiguration rows (COMPORTCONFIGURATION).
 */
@Repository
@Scope("prototype")
public class PDComportConfiguration extends PersistenceDelegate<ComportConfiguration> implements IPDComportConfiguration {

	private static final String FIELDS = "COMPORTCONFIGURATION_ID, WORKSTATION_ID, SERIALDEVICE_ID, PORTNAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDComportConfiguration() {
		CREATE = "insert into COMPORTCONFIGURATION (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update COMPORTCONFIGURATION set WORKSTATION_ID = ?, SERIALDEVICE_ID = ?, PORTNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPORTCONFIGURATION_ID = ?";
		REMOVE = "delete from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ComportConfiguration po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("COMPORTCONFIGURATION");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ComportConfiguration po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, ComportConfiguration po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getSerialDevice() != null ? po.getSerialDevice().getID() : 0);
		stmt.setString(index++, po.getPortName());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ComportConfiguration po) throws Exception {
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

	static void read(ResultSet rs, ComportConfiguration po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		id = rs.getLong(index++);
		po.setSerialDevice(rs.wasNull() ? null : new SerialDevice(id));
		po.setPortName(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<ComportConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from COMPORTCONFIGURATION" + (where != null ? " where " + where : "") + " order by COMPORTCONFIGURATION_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<ComportConfiguration> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<ComportConfiguration> result = new ArrayList<>();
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
				ComportConfiguration po = new ComportConfiguration();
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
