/*
 * Maps LocalPrintServer objects (code, host name, web server port, plant) to LOCALPRINTSERVER
 * rows. It also answers two lookups by server code: the code of the server's plant, and whether
 * any workstation points at the server. The constructor builds the row statements from FIELDS,
 * bindFields and read convert by column position, and getCollection lists rows under optional
 * criteria.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.LocalPrintServer;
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
public class PDLocalPrintServer extends PDTableRows<LocalPrintServer> implements IPDLocalPrintServer {

	/**
	 * Seven columns, matched by getParams(7). read relies on the id being first and the rest being
	 * in this order.
	 */
	private static final String FIELDS = "LOCALPRINTSERVER_ID, CODE, HOSTNAME, WEBSRVPORT, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLocalPrintServer() {
		super("LOCALPRINTSERVER");
		CREATE = "insert into LOCALPRINTSERVER (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update LOCALPRINTSERVER set CODE = ?, HOSTNAME = ?, WEBSRVPORT = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCALPRINTSERVER_ID = ?";
		REMOVE = "delete from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ?";
		LOAD = "select " + FIELDS + " from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, LocalPrintServer po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getHostname());
		// The port is a primitive, so a value is always written. read uses getInt, so a NULL port
		// comes back as 0.
		stmt.setInt(index++, po.getWebsrvPort());
		// A server without a plant is passed as id 0 for PDAbsLogProcessJob.setId to store.
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, LocalPrintServer po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setCode(rs.getString(index++));
		po.setHostname(rs.getString(index++));
		po.setWebsrvPort(rs.getInt(index++));
		// wasNull after getLong tells a NULL plant (left null) from a stored id, because getLong
		// alone returns 0 for NULL.
		id = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected LocalPrintServer newRow() {
		return new LocalPrintServer();
	}

	@Override
	protected void readRow(ResultSet rs, LocalPrintServer po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<LocalPrintServer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Without criteria or where text, every server is listed in id order.
		return list("select " + FIELDS + " from LOCALPRINTSERVER" + (where != null ? " where " + where : "") + " order by LOCALPRINTSERVER_ID", sc, where != null);
	}

	/** The code of the plant of the local print server with the code, null when unknown. */
	@Override
	public String getPlantFromLocalPrintServer(String localPrintServerCode) throws ServerArchipelException {
		// The inner join drops servers that have no plant, so such a server also gives null. The
		// value is turned into text with toString, whatever type the driver returns for CODE.
		Object code = value("select P.CODE from LOCALPRINTSERVER LPS join PLANT P on P.PLANT_ID = LPS.PLANT_ID"
				+ " where LPS.CODE = ?", localPrintServerCode);
		return code == null ? null : code.toString();
	}

	@Override
	public boolean isLocalPrintServerLinkedToWorkstations(String localPrintServerCode) throws ServerArchipelException {
		// Counts the workstations whose LOCALPRINTSERVER_ID matches a server with this code. Any
		// count above 0 gives true; a null or non-numeric result gives false.
		Object n = value("select count(*) from WORKSTATION WS join LOCALPRINTSERVER LPS on LPS.LOCALPRINTSERVER_ID = WS.LOCALPRINTSERVER_ID"
				+ " where LPS.CODE = ?", localPrintServerCode);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
