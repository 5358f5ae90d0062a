/*
 * Maps UhfReaderConfiguration objects to rows of UHFREADERCONFIGURATION. The constructor fills the
 * inherited statement strings, and bindFields and readDataIntoObject convert in TABLE_FIELDS
 * order. Every query runs through select, and getUhfReaderConfigForWorkstation finds a
 * workstation's configuration through the WORKSTATIONUHFREADER link table.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.plant.Plant;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of UhfReaderConfiguration (table UHFREADERCONFIGURATION). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	/**
	 * CREATE binds the ID and then the five values from bindFields; STORE binds those five and
	 * then the ID.
	 */
	private static final String TABLE_FIELDS = "UHFREADERCONFIGURATION_ID, DESCRIPTION, PLANT_ID, UHFCONCENTRATOR_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDUhfReaderConfiguration() {
		ID_TABLE = "UHFREADERCONFIGURATION";
		CREATE = "insert into UHFREADERCONFIGURATION (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update UHFREADERCONFIGURATION set DESCRIPTION = ?, PLANT_ID = ?, UHFCONCENTRATOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ? for update";
	}

	@Override
	public ArrayList<UhfReaderConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The 0=0 lets select append criteria with " AND ".
		return select("select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<UhfReaderConfiguration> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// A null clause leaves the SQL unchanged; an appended clause requires the SQL to already
		// have a where clause.
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sql = sql + " AND " + sqlWhere;
		}
		// The explicit params fill the placeholders in the fixed SQL, which comes before any
		// criteria clause.
		return rowsParamsFirst(sql, sc, rs -> {
			UhfReaderConfiguration uhfreaderconfiguration = new UhfReaderConfiguration(rs.getLong(1));
			readDataIntoObject(rs, uhfreaderconfiguration, 1);
			return uhfreaderconfiguration;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UhfReaderConfiguration uhfreaderconfiguration, int i) throws SQLException {
		uhfreaderconfiguration.setID(rs.getLong(i++));
		uhfreaderconfiguration.setDescription(rs.getString(i++));
		long plantID = rs.getLong(i++);
		// wasNull turns a NULL plant or concentrator ID into a null reference instead of an object
		// with ID 0.
		uhfreaderconfiguration.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long uhfConcentratorID = rs.getLong(i++);
		uhfreaderconfiguration.setUhfConcentrator(rs.wasNull() ? null : new UHFConcentrator(uhfConcentratorID));
		uhfreaderconfiguration.setSystemUserID(rs.getLong(i++));
		uhfreaderconfiguration.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UhfReaderConfiguration uhfreaderconfiguration, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, uhfreaderconfiguration.getDescription());
		if (uhfreaderconfiguration.getPlant() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, uhfreaderconfiguration.getPlant().getID());
		}
		if (uhfreaderconfiguration.getUhfConcentrator() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, uhfreaderconfiguration.getUhfConcentrator().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The reader configuration of the workstation's UHF reader (WORKSTATIONUHFREADER), or null. */
	@Override
	public UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException {
		// IN collapses duplicate links, and the order by makes the lowest ID win: a workstation
		// linked to configurations 42 and 17 gets 17. With no link, the list is empty and null is
		// returned.
		ArrayList<UhfReaderConfiguration> al = select("select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID in"
				+ " (select W.UHFREADERCONFIGURATION_ID from WORKSTATIONUHFREADER W where W.WORKSTATION_ID = ?)"
				+ " order by UHFREADERCONFIGURATION_ID", null, workstationID);
		return al.isEmpty() ? null : al.get(0);
	}
}
