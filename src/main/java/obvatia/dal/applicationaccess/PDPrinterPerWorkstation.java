package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.List;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * PrinterPerWorkstation rows (PRINTERPERWORKSTATION).
 */
@Repository
@Scope("prototype")
public class PDPrinterPerWorkstation extends PersistenceDelegate<PrinterPerWorkstation> implements IPDPrinterPerWorkstation {

	private static final String FIELDS = "PRINTERPERWORKSTATION_ID, DESCRIPTION, PRINTERNAME, WORKSTATION_ID, PRINTERCODE, PAPERTYPECODE, SYSTEMUSER_ID, TIMESTAMP";

	public PDPrinterPerWorkstation() {
		CREATE = "insert into PRINTERPERWORKSTATION (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update PRINTERPERWORKSTATION set DESCRIPTION = ?, PRINTERNAME = ?, WORKSTATION_ID = ?, PRINTERCODE = ?, PAPERTYPECODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTERPERWORKSTATION_ID = ?";
		REMOVE = "delete from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PrinterPerWorkstation po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("PRINTERPERWORKSTATION");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PrinterPerWorkstation po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, PrinterPerWorkstation po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getPrinterName());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setString(index++, po.getPrinterCode());
		stmt.setString(index++, po.getPaperTypeCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrinterPerWorkstation po) throws Exception {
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

	static void read(ResultSet rs, PrinterPerWorkstation po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setDescription(rs.getString(index++));
		po.setPrinterName(rs.getString(index++));
		id = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		po.setPrinterCode(rs.getString(index++));
		po.setPaperTypeCode(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<PrinterPerWorkstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from PRINTERPERWORKSTATION" + (where != null ? " where " + where : "") + " order by PRINTERPERWORKSTATION_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<PrinterPerWorkstation> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<PrinterPerWorkstation> result = new ArrayList<>();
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
				PrinterPerWorkstation po = new PrinterPerWorkstation();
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
	public List<PrinterPerWorkstation> loadAll(long workstationID) throws ServerArchipelException {
		return list("select " + FIELDS + " from PRINTERPERWORKSTATION where WORKSTATION_ID = ? order by PRINTERCODE", null, false, workstationID);
	}
}
