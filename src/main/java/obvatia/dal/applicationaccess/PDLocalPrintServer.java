package obvatia.dal.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.plant.Plant;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * LocalPrintServer rows (LOCALPRINTSERVER).
 */
@Repository
@Scope("prototype")
public class PDLocalPrintServer extends PersistenceDelegate<LocalPrintServer> implements IPDLocalPrintServer {

	private static final String FIELDS = "LOCALPRINTSERVER_ID, CODE, HOSTNAME, WEBSRVPORT, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLocalPrintServer() {
		CREATE = "insert into LOCALPRINTSERVER (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update LOCALPRINTSERVER set CODE = ?, HOSTNAME = ?, WEBSRVPORT = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCALPRINTSERVER_ID = ?";
		REMOVE = "delete from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ?";
		LOAD = "select " + FIELDS + " from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LocalPrintServer po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("LOCALPRINTSERVER");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LocalPrintServer po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, LocalPrintServer po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getHostname());
		stmt.setInt(index++, po.getWebsrvPort());
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LocalPrintServer po) throws Exception {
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

	static void read(ResultSet rs, LocalPrintServer po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setCode(rs.getString(index++));
		po.setHostname(rs.getString(index++));
		po.setWebsrvPort(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<LocalPrintServer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LOCALPRINTSERVER" + (where != null ? " where " + where : "") + " order by LOCALPRINTSERVER_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<LocalPrintServer> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<LocalPrintServer> result = new ArrayList<>();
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
				LocalPrintServer po = new LocalPrintServer();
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

	/** The code of the plant of the local print server with the code, null when unknown. */
	@Override
	public String getPlantFromLocalPrintServer(String localPrintServerCode) throws ServerArchipelException {
		Object code = value("select P.CODE from LOCALPRINTSERVER LPS join PLANT P on P.PLANT_ID = LPS.PLANT_ID"
				+ " where LPS.CODE = ?", localPrintServerCode);
		return code == null ? null : code.toString();
	}

	@Override
	public boolean isLocalPrintServerLinkedToWorkstations(String localPrintServerCode) throws ServerArchipelException {
		Object n = value("select count(*) from WORKSTATION WS join LOCALPRINTSERVER LPS on LPS.LOCALPRINTSERVER_ID = WS.LOCALPRINTSERVER_ID"
				+ " where LPS.CODE = ?", localPrintServerCode);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
