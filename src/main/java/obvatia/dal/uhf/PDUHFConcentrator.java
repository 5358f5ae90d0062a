/*
 * Maps UHFConcentrator objects to rows of UHFCONCENTRATOR. The constructor fills the inherited
 * statement strings, and bindFields and readDataIntoObject move values between object and row in
 * TABLE_FIELDS order. Every object query runs through select, which appends the criteria clause
 * and binds explicit parameters. Two methods use plain JDBC on the transaction's connection: a
 * count per plant code and a direct host/port update. Their errors go to ExceptionHandlerServer.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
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
 * Persistence delegate of UHFConcentrator (table UHFCONCENTRATOR). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDUHFConcentrator extends PersistenceDelegate<UHFConcentrator> implements IPDUHFConcentrator {

	/**
	 * CREATE's nine placeholders are the ID followed by the eight values that bindFields sets.
	 * STORE lists the same eight values and then the ID in its where clause, so reordering these
	 * columns means changing both binders.
	 */
	private static final String TABLE_FIELDS = "UHFCONCENTRATOR_ID, CODE, DESCRIPTION, PLANT_ID, HOSTNAME, PORT, CONSOLEADDRESS, SYSTEMUSER_ID, TIMESTAMP";

	public PDUHFConcentrator() {
		ID_TABLE = "UHFCONCENTRATOR";
		// One placeholder for each of the nine columns in TABLE_FIELDS.
		CREATE = "insert into UHFCONCENTRATOR (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update UHFCONCENTRATOR set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, HOSTNAME = ?, PORT = ?, CONSOLEADDRESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFCONCENTRATOR_ID = ?";
		REMOVE = "delete from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ?";
		// The row lock from for update holds until the transaction ends, so the user and timestamp
		// read here cannot change before the following store.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ? for update";
	}

	@Override
	public ArrayList<UHFConcentrator> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true 0=0 gives select a where clause to extend with " AND " when criteria are
		// present.
		return select("select " + TABLE_FIELDS + " from UHFCONCENTRATOR where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<UHFConcentrator> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// A null clause means there are no criteria, and the SQL is run as given; every caller
		// here supplies SQL that already has a where clause.
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sql = sql + " AND " + sqlWhere;
		}
		// The explicit params fill the placeholders in the fixed part of the query, which comes
		// before any appended criteria clause.
		return rowsParamsFirst(sql, sc, rs -> {
			UHFConcentrator uhfconcentrator = new UHFConcentrator(rs.getLong(1));
			// Reading starts at column 1, so the ID is read again along with the other columns.
			readDataIntoObject(rs, uhfconcentrator, 1);
			return uhfconcentrator;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UHFConcentrator uhfconcentrator, int i) throws SQLException {
		uhfconcentrator.setID(rs.getLong(i++));
		uhfconcentrator.setCode(rs.getString(i++));
		uhfconcentrator.setDescription(rs.getString(i++));
		long plantID = rs.getLong(i++);
		// getLong gives 0 for SQL NULL, so wasNull keeps a missing plant null instead of a Plant
		// with ID 0.
		uhfconcentrator.setPlant(rs.wasNull() ? null : new Plant(plantID));
		uhfconcentrator.setHostName(rs.getString(i++));
		// A NULL port comes back as 0.
		uhfconcentrator.setPort(rs.getInt(i++));
		uhfconcentrator.setConsoleAddress(rs.getString(i++));
		uhfconcentrator.setSystemUserID(rs.getLong(i++));
		uhfconcentrator.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, uhfconcentrator.getCode());
		stmt.setString(i++, uhfconcentrator.getDescription());
		if (uhfconcentrator.getPlant() == null) {
			// Without a plant, the column is set to SQL NULL with a numeric type.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, uhfconcentrator.getPlant().getID());
		}
		stmt.setString(i++, uhfconcentrator.getHostName());
		stmt.setInt(i++, uhfconcentrator.getPort());
		stmt.setString(i++, uhfconcentrator.getConsoleAddress());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public UHFConcentrator getUHFConcentratorByCode(String code) throws ServerArchipelException {
		// No criteria are passed, so only the code is bound. With several rows of that code, the
		// first one the database returns is used.
		ArrayList<UHFConcentrator> al = select("select " + TABLE_FIELDS + " from UHFCONCENTRATOR where CODE = ?", null, code);
		return al.isEmpty() ? null : al.get(0);
	}

	/** The concentrator that runs the reader configuration (UHFREADERCONFIGURATION.UHFCONCENTRATOR_ID), or null. */
	@Override
	public UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationID) throws ServerArchipelException {
		// If the configuration does not exist or has no concentrator, the subselect yields NULL,
		// the = matches nothing, and the method returns null.
		ArrayList<UHFConcentrator> al = select("select " + TABLE_FIELDS + " from UHFCONCENTRATOR where UHFCONCENTRATOR_ID ="
				+ " (select UHFCONCENTRATOR_ID from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?)", null, uhfReaderConfigurationID);
		return al.isEmpty() ? null : al.get(0);
	}

	/** How many concentrators the plant with the given code has. */
	@Override
	public int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException {
		// Only the result set and the statement are closed in finally; the connection comes from
		// Transaction and stays open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// count(*) returns one row even when nothing joins, so a plant code with no
			// concentrators, or no plant of that code, gives 0.
			stmt = con.prepareStatement("select count(*) from UHFCONCENTRATOR C, PLANT P where P.PLANT_ID = C.PLANT_ID and P.CODE = ?");
			stmt.setString(1, plantCode);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When the handler returns instead of throwing, the caller gets 0, the same as for a
			// plant with no concentrators.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Registers where the concentrator with the code listens (host name and port). */
	@Override
	public void updateHostNameAndPort(String uhfConcentratorCode, String hostName, int port) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Every row with the code is updated, and an unknown code updates none without an
			// error. SYSTEMUSER_ID is left as it was, while TIMESTAMP moves to now.
			stmt = con.prepareStatement("update UHFCONCENTRATOR set HOSTNAME = ?, PORT = ?, TIMESTAMP = ? where CODE = ?");
			stmt.setString(1, hostName);
			stmt.setInt(2, port);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setString(4, uhfConcentratorCode);
			// The updated-row count is not checked.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
