package obvatia.dal.uhf;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of WorkstationUHFReader (table WORKSTATIONUHFREADER). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDWorkstationUHFReader extends PersistenceDelegate<WorkstationUHFReader> implements IPDWorkstationUHFReader {

	private static final String TABLE_FIELDS = "WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkstationUHFReader() {
		CREATE = "insert into WORKSTATIONUHFREADER (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WORKSTATIONUHFREADER set WORKSTATION_ID = ?, UHFREADERCONFIGURATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONUHFREADER_ID = ?";
		REMOVE = "delete from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ? for update";
	}

	@Override
	public ArrayList<WorkstationUHFReader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<WorkstationUHFReader> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationUHFReader> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sql);
			int i = 1;
			for (Object p : params) {
				stmt.setObject(i++, p);
			}
			if (sqlWhere != null) {
				doBindVariables(i, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationUHFReader workstationuhfreader = new WorkstationUHFReader(rs.getLong(1));
				read(rs, workstationuhfreader);
				al.add(workstationuhfreader);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, WorkstationUHFReader workstationuhfreader) throws SQLException {
		long workstationID = rs.getLong(2);
		workstationuhfreader.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long uhfReaderConfigurationID = rs.getLong(3);
		workstationuhfreader.setUhfReaderConfiguration(rs.wasNull() ? null : new UhfReaderConfiguration(uhfReaderConfigurationID));
		workstationuhfreader.setSystemUserID(rs.getLong(4));
		workstationuhfreader.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkstationUHFReader po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, WorkstationUHFReader workstationuhfreader, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WORKSTATIONUHFREADER");
			workstationuhfreader.setID(id);
			stmt.setLong(index++, id);
		}
		if (workstationuhfreader.getWorkstation() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workstationuhfreader.getWorkstation().getID());
		}
		if (workstationuhfreader.getUhfReaderConfiguration() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workstationuhfreader.getUhfReaderConfiguration().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, workstationuhfreader.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WorkstationUHFReader po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WorkstationUHFReader po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The UHF readers of the workstation. */
	@Override
	public List<WorkstationUHFReader> loadAll(long workstationID) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where WORKSTATION_ID = ? order by WORKSTATIONUHFREADER_ID",
				null, workstationID);
	}
}
