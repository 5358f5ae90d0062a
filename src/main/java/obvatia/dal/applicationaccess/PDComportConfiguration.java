/*
 * Maps COMPORTCONFIGURATION rows, each tying a workstation and a serial device to a port name, to
 * and from ComportConfiguration objects. The constructor sets the statements that the inherited
 * PDTableRows code runs. bindFields and read follow FIELDS position by position, so the three
 * change together.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.ComportConfiguration;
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
public class PDComportConfiguration extends PDTableRows<ComportConfiguration> implements IPDComportConfiguration {

	private static final String FIELDS = "COMPORTCONFIGURATION_ID, WORKSTATION_ID, SERIALDEVICE_ID, PORTNAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDComportConfiguration() {
		super("COMPORTCONFIGURATION");
		CREATE = "insert into COMPORTCONFIGURATION (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update COMPORTCONFIGURATION set WORKSTATION_ID = ?, SERIALDEVICE_ID = ?, PORTNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPORTCONFIGURATION_ID = ?";
		REMOVE = "delete from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
	}

	/**
	 * Binds workstation, device, port name, acting user and the current time in the set order of
	 * STORE, and returns the next free index. A missing workstation or device goes to setId as 0.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ComportConfiguration po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getSerialDevice() != null ? po.getSerialDevice().getID() : 0);
		stmt.setString(index++, po.getPortName());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Reads by position, starting with column 1, the ID. wasNull after each getLong keeps a NULL
	 * foreign key from becoming an object with ID 0.
	 */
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
	protected ComportConfiguration newRow() {
		return new ComportConfiguration();
	}

	@Override
	protected void readRow(ResultSet rs, ComportConfiguration po) throws SQLException {
		read(rs, po);
	}

	/**
	 * A null criteria, or one that yields no SQL condition, lists the whole table, and the flag
	 * passed to list tells whether a where clause was added. Rows come back in ID order.
	 */
	@Override
	public ArrayList<ComportConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from COMPORTCONFIGURATION" + (where != null ? " where " + where : "") + " order by COMPORTCONFIGURATION_ID", sc, where != null);
	}
}
