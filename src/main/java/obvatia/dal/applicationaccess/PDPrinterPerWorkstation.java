/*
 * Maps the printers assigned to workstations between the PRINTERPERWORKSTATION table and
 * PrinterPerWorkstation objects. The constructor builds the row statements from one column list,
 * bindFields writes the seven data columns and read maps a row back by the same positions. loadAll
 * lists one workstation's printers ordered by printer code.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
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
public class PDPrinterPerWorkstation extends PDTableRows<PrinterPerWorkstation> implements IPDPrinterPerWorkstation {

	/**
	 * Eight columns with the id first; CREATE and read use this order, and bindFields and STORE
	 * use it without the id.
	 */
	private static final String FIELDS = "PRINTERPERWORKSTATION_ID, DESCRIPTION, PRINTERNAME, WORKSTATION_ID, PRINTERCODE, PAPERTYPECODE, SYSTEMUSER_ID, TIMESTAMP";

	public PDPrinterPerWorkstation() {
		super("PRINTERPERWORKSTATION");
		CREATE = "insert into PRINTERPERWORKSTATION (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update PRINTERPERWORKSTATION set DESCRIPTION = ?, PRINTERNAME = ?, WORKSTATION_ID = ?, PRINTERCODE = ?, PAPERTYPECODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTERPERWORKSTATION_ID = ?";
		REMOVE = "delete from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
	}

	/**
	 * Binds the seven data columns after the id and returns the next free index: started at 2 it
	 * returns 9. A missing workstation is passed to setId as 0. User and timestamp come from
	 * sysUserID and the current time.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, PrinterPerWorkstation po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getPrinterName());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setString(index++, po.getPrinterCode());
		stmt.setString(index++, po.getPaperTypeCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Reads by position with the id at 1; the workstation stays null when its column is SQL null
	 * (checked with wasNull after getLong) and is otherwise an object holding only the id.
	 */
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
	protected PrinterPerWorkstation newRow() {
		return new PrinterPerWorkstation();
	}

	@Override
	protected void readRow(ResultSet rs, PrinterPerWorkstation po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<PrinterPerWorkstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null sc, or one that yields no where clause, lists all rows ordered by id; the flag
		// passed to list says whether a where clause was added.
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from PRINTERPERWORKSTATION" + (where != null ? " where " + where : "") + " order by PRINTERPERWORKSTATION_ID", sc, where != null);
	}

	@Override
	public List<PrinterPerWorkstation> loadAll(long workstationID) throws ServerArchipelException {
		// Passes no criteria and a false flag; workstationID is bound as the only parameter, and
		// rows come sorted by printer code rather than by id.
		return list("select " + FIELDS + " from PRINTERPERWORKSTATION where WORKSTATION_ID = ? order by PRINTERCODE", null, false, workstationID);
	}
}
