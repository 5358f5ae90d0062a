/*
 * Maps WorkstationUHFReader link rows, each a workstation paired with a reader configuration, to
 * WORKSTATIONUHFREADER. The constructor fills the inherited statement strings, and bindFields and
 * readDataIntoObject convert in TABLE_FIELDS order. loadAll and getCollection read through select.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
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

	/**
	 * CREATE binds the ID and then the four values from bindFields; STORE binds those four and
	 * then the ID.
	 */
	private static final String TABLE_FIELDS = "WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkstationUHFReader() {
		ID_TABLE = "WORKSTATIONUHFREADER";
		// One placeholder for each of the five columns.
		CREATE = "insert into WORKSTATIONUHFREADER (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WORKSTATIONUHFREADER set WORKSTATION_ID = ?, UHFREADERCONFIGURATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONUHFREADER_ID = ?";
		REMOVE = "delete from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ? for update";
	}

	@Override
	public ArrayList<WorkstationUHFReader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The 0=0 lets select append criteria with " AND ".
		return select("select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<WorkstationUHFReader> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// A null clause leaves the SQL as given; any SQL passed here must already have a where
		// clause.
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sql = sql + " AND " + sqlWhere;
		}
		// The explicit params fill the placeholders in the fixed SQL, which comes before any
		// criteria clause.
		return rowsParamsFirst(sql, sc, rs -> {
			WorkstationUHFReader workstationuhfreader = new WorkstationUHFReader(rs.getLong(1));
			readDataIntoObject(rs, workstationuhfreader, 1);
			return workstationuhfreader;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WorkstationUHFReader workstationuhfreader, int i) throws SQLException {
		workstationuhfreader.setID(rs.getLong(i++));
		long workstationID = rs.getLong(i++);
		// wasNull keeps a NULL workstation or configuration ID as a null reference rather than an
		// object with ID 0.
		workstationuhfreader.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long uhfReaderConfigurationID = rs.getLong(i++);
		workstationuhfreader.setUhfReaderConfiguration(rs.wasNull() ? null : new UhfReaderConfiguration(uhfReaderConfigurationID));
		workstationuhfreader.setSystemUserID(rs.getLong(i++));
		workstationuhfreader.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WorkstationUHFReader workstationuhfreader, long sysUserID, int i) throws SQLException {
		if (workstationuhfreader.getWorkstation() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, workstationuhfreader.getWorkstation().getID());
		}
		if (workstationuhfreader.getUhfReaderConfiguration() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, workstationuhfreader.getUhfReaderConfiguration().getID());
		}
		stmt.setLong(i++, sysUserID);
		// Each create or store stamps the current time, not the object's timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The UHF readers of the workstation. */
	@Override
	public List<WorkstationUHFReader> loadAll(long workstationID) throws ServerArchipelException {
		// Returns links in ascending ID order, and an empty list when the workstation has none.
		return select("select " + TABLE_FIELDS + " from WORKSTATIONUHFREADER where WORKSTATION_ID = ? order by WORKSTATIONUHFREADER_ID",
				null, workstationID);
	}
}
