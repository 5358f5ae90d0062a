/*
 * Persists which printer, local printer and predefined report a workstation uses for a form code,
 * through PDTableRows, which builds result rows with newRow and readRow. The list queries return
 * objects whose references hold only ids. loadDetails then fills the printer and local printer
 * through genericLoadInfo and replaces the report with one that carries its code and file name.
 * The DTO builders and the Inwatec check call loadDetails on each row before handing the list on.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrinter;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * FormPrintConfiguration rows (FORMPRINTCONFIGURATION).
 */
@Repository
@Scope("prototype")
public class PDFormPrintConfiguration extends PDTableRows<FormPrintConfiguration> implements IPDFormPrintConfiguration {

	/**
	 * The column order fixes both CREATE's placeholder order and the positions 1 to 8 that read
	 * uses.
	 */
	private static final String FIELDS = "FORMPRINTCONFIGURATION_ID, LOCALPRINTER_ID, PREDEFINEDREPORTSETTINGS_ID, PRINTER_ID, WORKSTATION_ID, FORMCODE, SYSTEMUSER_ID, TIMESTAMP";

	public PDFormPrintConfiguration() {
		super("FORMPRINTCONFIGURATION");
		CREATE = "insert into FORMPRINTCONFIGURATION (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update FORMPRINTCONFIGURATION set LOCALPRINTER_ID = ?, PREDEFINEDREPORTSETTINGS_ID = ?, PRINTER_ID = ?, WORKSTATION_ID = ?, FORMCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FORMPRINTCONFIGURATION_ID = ?";
		REMOVE = "delete from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, FormPrintConfiguration po, long sysUserID, int index) throws SQLException {
		// Each reference is passed as its id, or as 0 when absent. read maps a NULL column back to
		// a null reference.
		PDAbsLogProcessJob.setId(stmt, index++, po.getLocalPrinter() != null ? po.getLocalPrinter().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPredefinedReportSettings() != null ? po.getPredefinedReportSettings().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPrinter() != null ? po.getPrinter().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setString(index++, po.getFormCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * wasNull is checked after each getLong, so a NULL foreign key becomes a null reference
	 * instead of an object with id 0. Until loadDetails runs, the referenced objects carry only
	 * their ids.
	 */
	static void read(ResultSet rs, FormPrintConfiguration po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setLocalPrinter(rs.wasNull() ? null : new LocalPrinter(id));
		id = rs.getLong(index++);
		po.setPredefinedReportSettings(rs.wasNull() ? null : new PredefinedReport(id));
		id = rs.getLong(index++);
		po.setPrinter(rs.wasNull() ? null : new PrinterPerWorkstation(id));
		id = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		po.setFormCode(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected FormPrintConfiguration newRow() {
		return new FormPrintConfiguration();
	}

	@Override
	protected void readRow(ResultSet rs, FormPrintConfiguration po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<FormPrintConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// The last argument is true only when the criteria produced a WHERE clause.
		return list("select " + FIELDS + " from FORMPRINTCONFIGURATION" + (where != null ? " where " + where : "") + " order by FORMPRINTCONFIGURATION_ID", sc, where != null);
	}

	@Override
	public List<FormPrintConfiguration> loadAll(long workstationID) throws ServerArchipelException {
		// Returns the workstation's rows ordered by form code, with only ids in the references.
		return list("select " + FIELDS + " from FORMPRINTCONFIGURATION where WORKSTATION_ID = ? order by FORMCODE", null, false, workstationID);
	}

	/** The configuration of the workstation for the form of the dialog, with its printer and report; null when none. */
	@Override
	public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long workstationID, String dialogCode) throws ServerArchipelException {
		// Only the first row returned is used, and its details are loaded alone.
		List<FormPrintConfiguration> l = list("select " + FIELDS + " from FORMPRINTCONFIGURATION where WORKSTATION_ID = ? and FORMCODE = ?",
				null, false, workstationID, dialogCode);
		if (l.isEmpty())
			return null;
		FormPrintConfiguration fpc = l.get(0);
		loadDetails(fpc);
		return fpc;
	}

	/** The printer, local printer and report of the configuration. */
	@Override
	public void loadDetails(FormPrintConfiguration fpc) throws ServerArchipelException {
		// Each reference is loaded only when it is set, so unset ones stay null.
		if (fpc.getPrinter() != null)
			genericLoadInfo(fpc.getPrinter());
		if (fpc.getLocalPrinter() != null)
			genericLoadInfo(fpc.getLocalPrinter());
		if (fpc.getPredefinedReportSettings() != null)
			fpc.setPredefinedReportSettings(firstRow("select CODE, RPTFILENAME from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ?", rs -> {
				PredefinedReport pr = new PredefinedReport(fpc.getPredefinedReportSettings().getID());
				pr.setCode(rs.getString(1));
				pr.setRptFileName(rs.getString(2));
				return pr;
			}, fpc.getPredefinedReportSettings().getID()));
	}

	/** The configurations of every workstation that prints through the local print server. */
	@Override
	public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException {
		// replaceAll prefixes each column name with FPC., turning for example "WORKSTATION_ID"
		// into "FPC.WORKSTATION_ID". This keeps the names that also exist in the joined
		// WORKSTATION table unambiguous.
		List<FormPrintConfiguration> l = list("select " + FIELDS.replaceAll("(\\w+)", "FPC.$1") + " from FORMPRINTCONFIGURATION FPC"
				+ " join WORKSTATION WS on WS.WORKSTATION_ID = FPC.WORKSTATION_ID join LOCALPRINTSERVER LPS on LPS.LOCALPRINTSERVER_ID = WS.LOCALPRINTSERVER_ID"
				+ " where LPS.CODE = ? order by FPC.WORKSTATION_ID, FPC.FORMCODE", null, false, localPrintServerCode);
		return toDTO(l);
	}

	@Override
	public DTOListFormPrintConfiguration getListFormPrintConfigurationForWorkStation(long workstationID) throws ServerArchipelException {
		return toDTO(loadAll(workstationID));
	}

	private DTOListFormPrintConfiguration toDTO(List<FormPrintConfiguration> l) throws ServerArchipelException {
		// Details are loaded one row at a time, which issues a separate set of lookups per
		// configuration.
		for (FormPrintConfiguration fpc : l)
			loadDetails(fpc);
		DTOListFormPrintConfiguration dto = new DTOListFormPrintConfiguration();
		dto.setFormPrintConfigurations(l);
		return dto;
	}

	/**
	 * The forms (with printer and report) of the Inwatec packing workstation of the info; whether it has the Inwatec print
	 * setup (form InwatecPrintSetup, as the Inwatec prints name it) and, per such form, whether it names its report.
	 */
	@Override
	public void loadInwatecPrintSetupInfo(DTOInwatecValidationInfo info) throws ServerArchipelException {
		List<FormPrintConfiguration> l = loadAll(info.getWorkstationID());
		for (FormPrintConfiguration fpc : l) {
			loadDetails(fpc);
			// Only a form code equal to "InwatecPrintSetup" sets the flag. Its map entry is true
			// when the row names a report.
			if ("InwatecPrintSetup".equals(fpc.getFormCode())) {
				info.setExistsDialog(true);
				info.getCheckPredefinedReportMap().put(fpc.getFormCode(), fpc.getPredefinedReportSettings() != null);
			}
		}
		// Every row of the workstation is attached, not only the Inwatec one.
		info.setFormPrintConfigurations(l);
	}
}
