package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.plant.Plant;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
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
 * Persistence delegate of UhfReaderConfiguration (table UHFREADERCONFIGURATION). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	private static final String TABLE_FIELDS = "UHFREADERCONFIGURATION_ID, DESCRIPTION, PLANT_ID, UHFCONCENTRATOR_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDUhfReaderConfiguration() {
		CREATE = "insert into UHFREADERCONFIGURATION (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update UHFREADERCONFIGURATION set DESCRIPTION = ?, PLANT_ID = ?, UHFCONCENTRATOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ? for update";
	}

	@Override
	public ArrayList<UhfReaderConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<UhfReaderConfiguration> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfReaderConfiguration> al = new ArrayList<>();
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
				UhfReaderConfiguration uhfreaderconfiguration = new UhfReaderConfiguration(rs.getLong(1));
				read(rs, uhfreaderconfiguration);
				al.add(uhfreaderconfiguration);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, UhfReaderConfiguration uhfreaderconfiguration) throws SQLException {
		uhfreaderconfiguration.setDescription(rs.getString(2));
		long plantID = rs.getLong(3);
		uhfreaderconfiguration.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long uhfConcentratorID = rs.getLong(4);
		uhfreaderconfiguration.setUhfConcentrator(rs.wasNull() ? null : new UHFConcentrator(uhfConcentratorID));
		uhfreaderconfiguration.setSystemUserID(rs.getLong(5));
		uhfreaderconfiguration.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderConfiguration po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, UhfReaderConfiguration uhfreaderconfiguration, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "UHFREADERCONFIGURATION");
			uhfreaderconfiguration.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, uhfreaderconfiguration.getDescription());
		if (uhfreaderconfiguration.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, uhfreaderconfiguration.getPlant().getID());
		}
		if (uhfreaderconfiguration.getUhfConcentrator() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, uhfreaderconfiguration.getUhfConcentrator().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, uhfreaderconfiguration.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The reader configuration of the workstation's UHF reader (WORKSTATIONUHFREADER), or null. */
	@Override
	public UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException {
		ArrayList<UhfReaderConfiguration> al = select("select " + TABLE_FIELDS + " from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID in"
				+ " (select W.UHFREADERCONFIGURATION_ID from WORKSTATIONUHFREADER W where W.WORKSTATION_ID = ?)"
				+ " order by UHFREADERCONFIGURATION_ID", null, workstationID);
		return al.isEmpty() ? null : al.get(0);
	}
}
