/*
 * Persists label printers through PDTableRows, with the constructor filling the base's statements,
 * bindFields binding the seven editable columns and read mapping all eight back. Print-engine and
 * workstation references come back holding only ids, or null when the column is NULL.
 * getCollection lists rows with an optional criteria filter. getConfiguredLabelPrinter picks a
 * printer id from LABELPRINTERPERWORKSTATION and then loads that printer fully through loadInfo.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.LabelPrinter;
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
public class PDLabelPrinter extends PDTableRows<LabelPrinter> implements IPDLabelPrinter {

	/**
	 * The column order fixes CREATE's placeholders and the positions 1 to 8 that read uses.
	 */
	private static final String FIELDS = "LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLabelPrinter() {
		super("LABELPRINTER");
		CREATE = "insert into LABELPRINTER (" + FIELDS + ") values (" + getParams(8) + ")";
		// The seven fields are bound first and the printer id last.
		STORE = "update LABELPRINTER set CODE = ?, GENERATEPRINTFILE = ?, LABELPRINTENGINE_ID = ?, PRINTDIRECTORY = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELPRINTER_ID = ?";
		REMOVE = "delete from LABELPRINTER where LABELPRINTER_ID = ?";
		LOAD = "select " + FIELDS + " from LABELPRINTER where LABELPRINTER_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, LabelPrinter po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		// The print-file setting is stored as an int and read back the same way, with no mapping
		// applied.
		stmt.setInt(index++, po.getGeneratePrintFile());
		// An absent engine or workstation is passed as 0. read maps a NULL column back to a null
		// reference.
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelPrintEngine() != null ? po.getLabelPrintEngine().getID() : 0);
		stmt.setString(index++, po.getPrintDirectory());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, LabelPrinter po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setCode(rs.getString(index++));
		po.setGeneratePrintFile(rs.getInt(index++));
		// wasNull right after getLong keeps a NULL engine or workstation from becoming an object
		// with id 0.
		id = rs.getLong(index++);
		po.setLabelPrintEngine(rs.wasNull() ? null : new LabelPrintEngine(id));
		po.setPrintDirectory(rs.getString(index++));
		id = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected LabelPrinter newRow() {
		return new LabelPrinter();
	}

	@Override
	protected void readRow(ResultSet rs, LabelPrinter po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<LabelPrinter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Without criteria, every printer is listed, ordered by id.
		return list("select " + FIELDS + " from LABELPRINTER" + (where != null ? " where " + where : "") + " order by LABELPRINTER_ID", sc, where != null);
	}

	/** The printer of the workstation that prints the label layout (LABELPRINTERPERWORKSTATION); null when none. */
	@Override
	public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workstationID) throws ServerArchipelException {
		// min picks the lowest printer id when several are configured. With no matching row, min
		// yields NULL.
		Object id = value("select min(LABELPRINTER_ID) from LABELPRINTERPERWORKSTATION where LABELLAYOUT_ID = ? and WORKSTATION_ID = ?",
				labelLayoutID, workstationID);
		// A NULL or non-numeric result returns null without any further query.
		if (!(id instanceof Number))
			return null;
		LabelPrinter lp = new LabelPrinter(((Number) id).longValue());
		// loadInfo fills the remaining fields of the printer, whose id alone was known from the
		// lookup.
		loadInfo(lp);
		return lp;
	}
}
