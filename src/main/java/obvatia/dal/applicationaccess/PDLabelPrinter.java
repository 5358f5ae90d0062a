package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.LabelPrinter;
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
 * LabelPrinter rows (LABELPRINTER).
 */
@Repository
@Scope("prototype")
public class PDLabelPrinter extends PersistenceDelegate<LabelPrinter> implements IPDLabelPrinter {

	private static final String FIELDS = "LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLabelPrinter() {
		CREATE = "insert into LABELPRINTER (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update LABELPRINTER set CODE = ?, GENERATEPRINTFILE = ?, LABELPRINTENGINE_ID = ?, PRINTDIRECTORY = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELPRINTER_ID = ?";
		REMOVE = "delete from LABELPRINTER where LABELPRINTER_ID = ?";
		LOAD = "select " + FIELDS + " from LABELPRINTER where LABELPRINTER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("LABELPRINTER");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, LabelPrinter po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getGeneratePrintFile());
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelPrintEngine() != null ? po.getLabelPrintEngine().getID() : 0);
		stmt.setString(index++, po.getPrintDirectory());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LabelPrinter po) throws Exception {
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

	static void read(ResultSet rs, LabelPrinter po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setCode(rs.getString(index++));
		po.setGeneratePrintFile(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setLabelPrintEngine(rs.wasNull() ? null : new LabelPrintEngine(id));
		po.setPrintDirectory(rs.getString(index++));
		id = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<LabelPrinter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LABELPRINTER" + (where != null ? " where " + where : "") + " order by LABELPRINTER_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<LabelPrinter> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<LabelPrinter> result = new ArrayList<>();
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
				LabelPrinter po = new LabelPrinter();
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

	/** The printer of the workstation that prints the label layout (LABELPRINTERPERWORKSTATION); null when none. */
	@Override
	public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workstationID) throws ServerArchipelException {
		Object id = value("select min(LABELPRINTER_ID) from LABELPRINTERPERWORKSTATION where LABELLAYOUT_ID = ? and WORKSTATION_ID = ?",
				labelLayoutID, workstationID);
		if (!(id instanceof Number))
			return null;
		LabelPrinter lp = new LabelPrinter(((Number) id).longValue());
		loadInfo(lp);
		return lp;
	}
}
