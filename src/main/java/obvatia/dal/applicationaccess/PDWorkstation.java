/*
 * Maps WORKSTATION rows to Workstation objects and answers the lookups and updates made about a
 * workstation and the tables tied to it. The constructor gives the base class its insert, update,
 * delete and load statements, which are filled through bindFields and read back through
 * readDataIntoObject; both depend on the fixed column order of FIELDS. Lists of workstations go
 * through workstations(), which adds a caller's condition and optional selection criteria to
 * SELECT and turns each row into a Workstation with read(). Single answers go through value(),
 * longValue() and flag(), which keep only the first column of the first row.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.WorkstationDTO;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Workstations (WORKSTATION) and what hangs on them: day counters (WORKSTATIONCOUNTINFO), OR
 * labels to print (ORLABELSPERWORKSTATION), signal lights, box positions, printers, the report
 * server cluster and the local print server, and the scans of unattended (UHF) workstations.
 */
@Repository
@Scope("prototype")
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

	/**
	 * Eleven columns in a fixed order: read() takes them by position 1 to 11, so a column added or
	 * moved here must be matched there.
	 */
	private static final String FIELDS = "WS.WORKSTATION_ID, WS.CODE, WS.DESCRIPTION, WS.PLANT_ID, WS.BUSINESSUNIT_ID, WS.PLANTDEPARTMENT_ID,"
			+ " WS.REPORTSERVERCLUSTER_ID, WS.LOCALPRINTSERVER_ID, WS.TIMEZONE, WS.SYSTEMUSER_ID, WS.TIMESTAMP";
	/**
	 * The WS alias is what the where texts passed to workstations() and the names from
	 * getDBColumnByProperty refer to.
	 */
	private static final String SELECT = "select " + FIELDS + " from WORKSTATION WS";

	/**
	 * Sets the statements the base class runs; CREATE and STORE share bindFields, so their column
	 * order must follow the order in which it binds.
	 */
	public PDWorkstation() {
		ID_TABLE = "WORKSTATION";
		// WORKSTATION_ID comes first, so bindFields' ten values follow it; getParams is asked for
		// 11 to match the eleven listed columns.
		CREATE = "insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID,"
				+ " REPORTSERVERCLUSTER_ID, LOCALPRINTSERVER_ID, TIMEZONE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		// Here the ten bound values come first and WORKSTATION_ID takes the eleventh place.
		STORE = "update WORKSTATION set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, BUSINESSUNIT_ID = ?, PLANTDEPARTMENT_ID = ?,"
				+ " REPORTSERVERCLUSTER_ID = ?, LOCALPRINTSERVER_ID = ?, TIMEZONE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?";
		REMOVE = "delete from WORKSTATION where WORKSTATION_ID = ?";
		LOAD = SELECT + " where WS.WORKSTATION_ID = ?";
	}

	/**
	 * Binds ten values starting at index and returns the next free index, e.g. starting at 2 it
	 * returns 12. SYSTEMUSER_ID and TIMESTAMP come from the caller's user id and the clock, not
	 * from the object.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Workstation po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		// An absent reference is passed on as id 0; the same holds for the four references after
		// it.
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlantDepartment() != null ? po.getPlantDepartment().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getReportServerCluster() != null ? po.getReportServerCluster().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getLocalPrintServer() != null ? po.getLocalPrintServer().getID() : 0);
		stmt.setString(index++, po.getTimezone());
		stmt.setLong(index++, sysUserID);
		// Each call stamps the current time, whatever timestamp the object carried.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * startIndex is not used: read() always starts at column 1, and the returned index is one past
	 * the row's last column, 12 for SELECT's eleven columns.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Workstation po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	/**
	 * getLong returns 0 for an SQL NULL, so wasNull() is checked right after each reference column
	 * to store null rather than an object with id 0. SYSTEMUSER_ID gets no such check, so a NULL
	 * there reads as 0.
	 */
	private static void read(ResultSet rs, Workstation po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setDescription(rs.getString(3));
		long id = rs.getLong(4);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(5);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(6);
		po.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		id = rs.getLong(7);
		po.setReportServerCluster(rs.wasNull() ? null : new ReportServerCluster(id));
		id = rs.getLong(8);
		po.setLocalPrintServer(rs.wasNull() ? null : new LocalPrintServer(id));
		po.setTimezone(rs.getString(9));
		po.setSystemUserID(rs.getLong(10));
		po.setTimestamp(rs.getTimestamp(11));
	}

	/** The local print server of the workstation (host name and port of its URL). */
	@Override
	public void loadDetails(Workstation po) throws ServerArchipelException {
		// Without a local print server nothing is loaded.
		if (po.getLocalPrintServer() != null)
			genericLoadInfo(po.getLocalPrintServer());
	}

	/**
	 * Only these four properties are translated to WS columns; any other name is returned as given
	 * and so reaches the SQL unchanged.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "code": return "WS.CODE";
		case "description": return "WS.DESCRIPTION";
		case "plant": return "WS.PLANT_ID";
		case "businessUnit": return "WS.BUSINESSUNIT_ID";
		default: return property;
		}
	}

	// ------------------------------------------------------------------ helpers

	private ArrayList<Workstation> workstations(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// No criteria, or criteria that yield no condition, add nothing to the query.
		String scWhere = sc != null ? getSQLWhere(sc) : null;
		// The caller's condition comes first and its ? placeholders are filled from params; rows
		// are sorted by code, so methods that take list.get(0) get the lowest code. E.g.
		// "WS.PLANT_ID = ?" without criteria gives "select ... where WS.PLANT_ID = ? order by
		// WS.CODE".
		return rowsParamsFirst(SELECT + " where " + where + (scWhere != null ? " and " + scWhere : "") + " order by WS.CODE", sc, rs -> {
			Workstation ws = new Workstation();
			read(rs, ws);
			return ws;
		}, params);
	}

	/**
	 * Returns the first column of the first row as the driver's object, leaving the type check to
	 * the caller.
	 */
	private static Object value(String sql, Object... params) throws ServerArchipelException {
		return firstRow(sql, rs -> rs.getObject(1), params);
	}

	private long longValue(String sql, Object... params) throws ServerArchipelException {
		Object o = value(sql, params);
		// Anything that is not a Number, null included, becomes -1, which stands for no value in
		// the callers here.
		return o instanceof Number ? ((Number) o).longValue() : -1L;
	}

	/**
	 * Only the exact text "Y" counts as true; null, "N" or any other text gives false. The column
	 * name is put into the SQL text, not bound.
	 */
	private boolean flag(String column, long workstationId) throws ServerArchipelException {
		return "Y".equals(value("select " + column + " from WORKSTATION where WORKSTATION_ID = ?", workstationId));
	}

	// ------------------------------------------------------------------ workstations

	@Override
	public ArrayList<Workstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "1 = 1" always holds, so the " and " that workstations() may add for criteria still
		// gives valid SQL.
		return workstations("1 = 1", sc);
	}

	/**
	 * Non-PDA workstations only, with no program-workstation restriction.
	 */
	@Override
	public PersistentObject getWorkstation(String aCode) throws ServerArchipelException {
		return getWorkstation(aCode, false, false);
	}

	/** The workstation with the code (or, for PDA workstations, also the PDA ones); null when none. */
	@Override
	public PersistentObject getWorkstation(String aCode, boolean getPDAWorkstations) throws ServerArchipelException {
		return getWorkstation(aCode, getPDAWorkstations, false);
	}

	/**
	 * Matches the code ignoring case; a NULL PDA or PROGRAMWS counts as 'N'. E.g. ("ab", false,
	 * true) asks for upper(CODE) = 'AB', PDA 'N' or NULL, and PROGRAMWS 'Y'. Of several matches
	 * the lowest code wins, and only its plant and business unit are loaded in full.
	 */
	@Override
	public PersistentObject getWorkstation(String aCode, boolean getPDAWorkstations, boolean onlyProgramWorkstation) throws ServerArchipelException {
		String where = "upper(WS.CODE) = upper(?)" + (getPDAWorkstations ? "" : " and nvl(WS.PDA, 'N') = 'N'")
				+ (onlyProgramWorkstation ? " and nvl(WS.PROGRAMWS, 'N') = 'Y'" : "");
		ArrayList<Workstation> list = workstations(where, null, aCode);
		if (list.isEmpty())
			return null;
		Workstation ws = list.get(0);
		if (ws.getPlant() != null)
			genericLoadInfo(ws.getPlant());
		if (ws.getBusinessUnit() != null)
			genericLoadInfo(ws.getBusinessUnit(), true);
		return ws;
	}

	@Override
	public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria selection) throws ServerArchipelException {
		return workstations("1 = 1", selection);
	}

	/**
	 * PDA workstations are left out; a workstation without business unit gets -1.
	 */
	@Override
	public List<WorkstationDTO> getAllWorkstationsForLogin() throws ServerArchipelException {
		List<WorkstationDTO> result = new ArrayList<>();
		for (Workstation ws : workstations("nvl(WS.PDA, 'N') = 'N'", null)) {
			WorkstationDTO dto = new WorkstationDTO(ws.getID(), ws.getCode(), ws.getDescription());
			dto.setBusinessUnitID(ws.getBusinessUnit() != null ? ws.getBusinessUnit().getID() : -1);
			result.add(dto);
		}
		return result;
	}

	@Override
	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
		// min over text compares strings, so "10" comes before "9". min over no rows gives one
		// NULL value, and then null is returned.
		Object o = value("select min(CODE) from WORKSTATION where PLANT_ID = ?", plantID);
		return o == null ? null : o.toString();
	}

	/**
	 * -1 when the department is NULL or nothing comes back.
	 */
	@Override
	public long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException {
		return longValue("select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ?", workstationId);
	}

	@Override
	public void updateDateLastUsed(long workstationId) throws ServerArchipelException {
		// A java.sql.Date built from the clock, so the column gets the current day.
		execute("update WORKSTATION set DATELASTUSED = ? where WORKSTATION_ID = ?", new Date(System.currentTimeMillis()), workstationId);
	}

	@Override
	public boolean isSortingSystemAtached(long workstationId) throws ServerArchipelException {
		return flag("SORTINGSYSTEM", workstationId);
	}

	@Override
	public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException {
		return flag("PDA", workstationID);
	}

	/**
	 * Unlike getWorkstation, PDA workstations count too.
	 */
	@Override
	public boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException {
		return value("select WORKSTATION_ID from WORKSTATION where upper(CODE) = upper(?)", workstationCode) != null;
	}

	@Override
	public boolean isContainerTracking(String workstationCode) throws ServerArchipelException {
		// Only "Y" counts; a NULL column or an unknown code gives false.
		return "Y".equals(value("select CONTAINERTRACKING from WORKSTATION where upper(CODE) = upper(?)", workstationCode));
	}

	/**
	 * Code at index 0 and description at 1; an unknown id gives an empty list.
	 */
	@Override
	public ArrayList<String> getWorkstationCodeAndDescription(long workstationId) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<>();
		for (Workstation ws : workstations("WS.WORKSTATION_ID = ?", null, workstationId)) {
			result.add(ws.getCode());
			result.add(ws.getDescription());
		}
		return result;
	}

	@Override
	public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException {
		// count(*) is never NULL, so the cast gets the row count.
		return (int) longValue("select count(*) from WORKSTATION where PLANT_ID = ? and PATERNOSTER = 'Y'", plantID);
	}

	@Override
	public int getNoOfWorkstationsWithPaterNoster(long plantID, long departmentID) throws ServerArchipelException {
		return (int) longValue("select count(*) from WORKSTATION where PLANT_ID = ? and PLANTDEPARTMENT_ID = ? and PATERNOSTER = 'Y'",
				plantID, departmentID);
	}

	@Override
	public void updateWorkstationMenuSettings(long workstationID, boolean showMenuBar, boolean showHeader, boolean showStatusBar,
			boolean showFooterSign) throws ServerArchipelException {
		// Each flag is stored as "Y" or "N" through yn.
		execute("update WORKSTATION set SHOWMENUBAR = ?, SHOWHEADER = ?, SHOWSTATUSBAR = ?, SHOWFOOTERSIGN = ? where WORKSTATION_ID = ?",
				yn(showMenuBar), yn(showHeader), yn(showStatusBar), yn(showFooterSign), workstationID);
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	/** The highest number among the workstation codes that are numbers. */
	@Override
	public long getLastCandidateWorkstationIdentifier(Locale locale) throws ServerArchipelException {
		// Reads every workstation and parses its trimmed code; codes that are not numbers, null
		// codes included, are skipped by the catch, and 0 is returned when none parses. E.g. codes
		// "7", " 12 " and "A3" give 12.
		long max = 0;
		for (Workstation ws : workstations("1 = 1", null)) {
			try {
				max = Math.max(max, Long.parseLong(ws.getCode().trim()));
			} catch (RuntimeException e) {
				// not a number
			}
		}
		return max;
	}

	@Override
	public void storeClientInfoWorkstation(long workstationID, String clientInfo, long sysUserID, int clientType) throws ServerArchipelException {
		// SYSTEMUSER_ID is overwritten too; TIMESTAMP stays as it was.
		execute("update WORKSTATION set CLIENTINFO = ?, CLIENTTYPE = ?, SYSTEMUSER_ID = ? where WORKSTATION_ID = ?", clientInfo, clientType,
				sysUserID, workstationID);
	}

	/** The workstations that this one services (SERVICEDBYWORKSTATION_ID). */
	@Override
	public List<Workstation> getServicedWorkstations(long workstationID) throws ServerArchipelException {
		return workstations("WS.SERVICEDBYWORKSTATION_ID = ?", null, workstationID);
	}

	/**
	 * The argument is matched against workstation codes, ignoring case, and that workstation's
	 * cluster is loaded. No row or a NULL cluster id gives -1 from longValue, and any id of 0 or
	 * less returns null.
	 */
	@Override
	public ReportServerCluster getSpecificReportServerCluster(String cluster) throws ServerArchipelException {
		long id = longValue("select REPORTSERVERCLUSTER_ID from WORKSTATION where upper(CODE) = upper(?)", cluster);
		if (id <= 0)
			return null;
		ReportServerCluster rsc = new ReportServerCluster(id);
		genericLoadInfo(rsc);
		return rsc;
	}

	@Override
	public String getLocalPrintServerDetailsForWS(long workstationID) throws ServerArchipelException {
		// Joins HOSTNAME, a colon and WEBSRVPORT in SQL; the inner join yields nothing when the
		// workstation has no local print server, and then null is returned.
		Object o = value("select LPS.HOSTNAME || ':' || LPS.WEBSRVPORT from WORKSTATION WS join LOCALPRINTSERVER LPS"
				+ " on LPS.LOCALPRINTSERVER_ID = WS.LOCALPRINTSERVER_ID where WS.WORKSTATION_ID = ?", workstationID);
		return o == null ? null : o.toString();
	}

	@Override
	public boolean hasLabelPrinterInWorkstation(long workstationId) throws ServerArchipelException {
		// Any row in LABELPRINTERPERWORKSTATION for the workstation counts.
		return longValue("select count(*) from LABELPRINTERPERWORKSTATION where WORKSTATION_ID = ?", workstationId) > 0;
	}

	@Override
	public boolean existsLabelPrinterForCurtains(long workstationID) throws ServerArchipelException {
		return longValue("select count(*) from LABELPRINTERPERWORKSTATION where WORKSTATION_ID = ? and CURTAINS = 'Y'", workstationID) > 0;
	}

	// ------------------------------------------------------------------ counters

	/** The workstation's counter of today (a new day starts at 0). */
	@Override
	public CountInfo getCountInfo(long workstationID) throws ServerArchipelException {
		// Uses its own statement on the transaction's connection rather than the base helpers.
		CountInfo ci = new CountInfo(workstationID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select COUNTER, COUNTDATE from WORKSTATIONCOUNTINFO where WORKSTATION_ID = ?");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			// Today by the JVM's default time zone, not by the workstation's TIMEZONE column.
			Date today = Date.valueOf(java.time.LocalDate.now());
			// Both dates are compared as yyyy-mm-dd text; String.valueOf turns a NULL COUNTDATE
			// into "null", which never matches. A counter stored on an earlier day is ignored, and
			// the count date moves to today.
			if (rs.next() && today.toString().equals(String.valueOf(rs.getDate(2))))
				ci.setCounter(rs.getLong(1));
			ci.setCountDate(today);
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer; result set and statement are closed either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ci;
	}

	@Override
	public void updateCountInfo(CountInfo countInfo) throws ServerArchipelException {
		// A missing count date is taken as today.
		Date date = countInfo.getCountDate() != null ? countInfo.getCountDate() : Date.valueOf(java.time.LocalDate.now());
		// Update first; a row is inserted only when the update reports zero rows.
		if (execute("update WORKSTATIONCOUNTINFO set COUNTER = ?, COUNTDATE = ? where WORKSTATION_ID = ?", countInfo.getCounter(), date,
				countInfo.getID()) == 0)
			execute("insert into WORKSTATIONCOUNTINFO (WORKSTATION_ID, COUNTER, COUNTDATE) values (?, ?, ?)", countInfo.getID(),
					countInfo.getCounter(), date);
	}

	// ------------------------------------------------------------------ OR labels, signals, boxes

	@Override
	public int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
		return (int) longValue("select count(*) from ORLABELSPERWORKSTATION where WORKSTATION_ID = ?", workstationID);
	}

	@Override
	public void deleteOrLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
		execute("delete from ORLABELSPERWORKSTATION where WORKSTATION_ID = ?", workstationID);
	}

	/** Replaces the OR labels of the workstation by the given ones. */
	@Override
	public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> orLabels, long workstationID) throws ServerArchipelException {
		// Old rows are deleted before the new ones are inserted, so an empty list just clears the
		// workstation's labels.
		deleteOrLabelsPerWorkstation(workstationID);
		for (DTOOrLabelsPerWorkstation l : orLabels)
			execute("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY)"
					+ " values (?, ?, ?, ?, ?)", workstationID, l.getProductID(), l.getSizeID(), l.getFinishingMethodID(), l.getQuantity());
	}

	@Override
	public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException {
		// Sorted by POSITION.
		return rows("select POSITION, COMPONENT from SIGNALLIGHTSPOSITION where WORKSTATION_ID = ?"
				+ " order by POSITION", rs -> {
					SignalLightsPosition p = new SignalLightsPosition();
					p.setPosition(rs.getInt(1));
					p.setComponent(rs.getString(2));
					return p;
				}, workstationID);
	}

	@Override
	public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxType) throws ServerArchipelException {
		HashMap<Integer, WorkstationBoxPosition> result = new HashMap<>();
		// Keyed by box number; a later row with the same number replaces the earlier one.
		forEachRow("select BOXNUMBER, POSITIONX, POSITIONY from WORKSTATIONBOXPOSITION where WORKSTATION_ID = ? and BOXTYPE = ?", rs -> {
			WorkstationBoxPosition p = new WorkstationBoxPosition();
			p.setBoxNumber(rs.getInt(1));
			p.setPositionX(rs.getInt(2));
			p.setPositionY(rs.getInt(3));
			result.put(p.getBoxNumber(), p);
		}, workstationID, boxType);
		return result;
	}

	// ------------------------------------------------------------------ special scans, TCP, UHF

	@Override
	public Workstation getWorkstationForSpecialScan(long spSId) throws ServerArchipelException {
		// The lowest code wins when several workstations share the special scan.
		ArrayList<Workstation> list = workstations("WS.SPECIALSCAN_ID = ?", null, spSId);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void updateLastSpecialScan(long spSId, long lastSpecialScanId) throws ServerArchipelException {
		// Every workstation with this special scan gets the same last special scan.
		execute("update WORKSTATION set LASTSPECIALSCAN_ID = ? where SPECIALSCAN_ID = ?", lastSpecialScanId, spSId);
	}

	@Override
	public void unblockAllWOinProcessAtWorkstation(long workstationId) throws ServerArchipelException {
		// Releases each work order marked as in process at this workstation.
		execute("update WORKORDER set INPROCESSATWORKSTATION_ID = null where INPROCESSATWORKSTATION_ID = ?", workstationId);
	}

	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException {
		// A NULL STERILIZER counts as not a sterilizer, so this list and the sterilizer list below
		// never share a workstation.
		return workstations("WS.TCPLISTEN = 'Y' and nvl(WS.STERILIZER, 'N') = 'N'", null);
	}

	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException {
		return workstations("WS.TCPLISTEN = 'Y' and WS.STERILIZER = 'Y'", null);
	}

	@Override
	public List<Workstation> getWorkstationsByMultiReadTransactionType(long plantId, long multiReadTransactionTypeId) throws ServerArchipelException {
		return workstations("WS.PLANT_ID = ? and WS.MULTIREADTRANSACTIONTYPE_ID = ?", null, plantId, multiReadTransactionTypeId);
	}

	/** Reads per hour of each unattended workstation in the period (the contents of its multi-read scan batches). */
	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstationList,
			long startTimeStampLong, long endTimeStampLong) throws ServerArchipelException {
		// LinkedHashMap keeps the order of the given list; one query runs per workstation.
		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> result = new LinkedHashMap<>();
		for (Workstation ws : workstationList)
			result.put(ws, graphValues(ws.getID(), startTimeStampLong, endTimeStampLong));
		return result;
	}

	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
			List<Workstation> workstationList, long startTimeStampLong) throws ServerArchipelException {
		// The period ends now.
		return getUnattendedWorkstationScannedGraphValues(workstationList, startTimeStampLong, System.currentTimeMillis());
	}

	/** The items read at a workstation (WORKSTATION_ID = ?): the contents of its multi-read scan batches, as the UHF concentrator stores them. */
	private static final String READS = "MULTIREADSCANBATCHCONTENTS C, MULTIREADSCANBATCH B where B.MULTIREADSCANBATCH_ID = C.MULTIREADSCANBATCH_ID and B.WORKSTATION_ID = ?";

	/**
	 * Counts reads per clock hour, both bounds included by between; hours without reads are
	 * absent.
	 */
	private List<ReaderViewWorkstationGraphValueDTO> graphValues(long workstationID, long from, long to) throws ServerArchipelException {
		return rows("select to_char(C.TIMESTAMP, 'YYYY-MM-DD HH24'), count(*) from " + READS
				+ " and C.TIMESTAMP between ? and ? group by to_char(C.TIMESTAMP, 'YYYY-MM-DD HH24') order by 1", rs -> {
					ReaderViewWorkstationGraphValueDTO v = new ReaderViewWorkstationGraphValueDTO();
					// The hour text, e.g. "YYYY-MM-DD 14", gets ":00:00" appended and is parsed as
					// the start of that hour in the JVM's time zone, giving its epoch
					// milliseconds.
					v.setTimestamp(Timestamp.valueOf(rs.getString(1) + ":00:00").getTime());
					v.setValue(rs.getInt(2));
					return v;
				}, workstationID, new Timestamp(from), new Timestamp(to));
	}

	/** Minutes since the last scan of each workstation, counting only scans in the last hours given. */
	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> productionProcessWorkstations,
			long hoursMinToStartFromLastScan) throws ServerArchipelException {
		// The window starts that many hours before now, e.g. 2 hours is 7,200,000 ms earlier.
		return getTimeLastScanUhfMonitorStandardScan(productionProcessWorkstations,
				System.currentTimeMillis() - hoursMinToStartFromLastScan * 3600_000L, System.currentTimeMillis());
	}

	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> readerViewWorkstations, long startTimeStampLong,
			long endTimeStampLong) throws ServerArchipelException {
		Map<Workstation, Integer> result = new LinkedHashMap<>();
		for (Workstation ws : readerViewWorkstations) {
			// Latest read in the window, both bounds included.
			Object o = value("select max(C.TIMESTAMP) from " + READS + " and C.TIMESTAMP between ? and ?", ws.getID(),
					new Timestamp(startTimeStampLong), new Timestamp(endTimeStampLong));
			// Whole minutes, truncated: a last read 150 s before the end gives 2. A workstation
			// with no read in the window, whose max is NULL, is left out of the map.
			if (o instanceof Timestamp)
				result.put(ws, (int) ((endTimeStampLong - ((Timestamp) o).getTime()) / 60_000L));
		}
		return result;
	}

	// ------------------------------------------------------------------ printing of the mobile and REST apps

	/** The printer (by its code at the workstation) and paper type that the Packing Assistant prints with. */
	@Override
	public PAPrinterDTO getPrintingAndProcessingInfo(String workstationBarcode, String printerCode, String paperTypeCode) throws ServerArchipelException {
		PAPrinterDTO dto = new PAPrinterDTO();
		dto.setWorkstationCode(workstationBarcode);
		// nvl(PAPERTYPECODE, ?) = ? lets a printer without paper type match any requested type,
		// while one with a type must match exactly. A null paperTypeCode matches no row, since a
		// comparison with NULL is never true. The workstation code is matched ignoring case.
		Object printer = value("select PPW.PRINTERNAME from PRINTERPERWORKSTATION PPW join WORKSTATION WS on WS.WORKSTATION_ID = PPW.WORKSTATION_ID"
				+ " where upper(WS.CODE) = upper(?) and PPW.PRINTERCODE = ? and nvl(PPW.PAPERTYPECODE, ?) = ?", workstationBarcode, printerCode,
				paperTypeCode, paperTypeCode);
		// null when no printer matches.
		dto.setPrinterName(printer == null ? null : printer.toString());
		return dto;
	}

	@Override
	public MSLPrintingInfoResponseDTO getPrintingInfoForMSL(long workstationID, String printerTypeCode, String paperTypeCode) throws ServerArchipelException {
		MSLPrintingInfoResponseDTO dto = new MSLPrintingInfoResponseDTO();
		// Same paper-type rule as above, here by workstation id.
		Object printer = value("select PRINTERNAME from PRINTERPERWORKSTATION where WORKSTATION_ID = ? and PRINTERCODE = ?"
				+ " and nvl(PAPERTYPECODE, ?) = ?", workstationID, printerTypeCode, paperTypeCode, paperTypeCode);
		dto.setPrinterName(printer == null ? null : printer.toString());
		// Host and port of the workstation's local print server, or null when it has none.
		dto.setLocalPrintServerUrl(getLocalPrintServerDetailsForWS(workstationID));
		return dto;
	}

	/**
	 * The workstation, business unit and plant of the Inwatec packing workstation: whether it stands on the plant and plant
	 * department of the info, prints container stickers, records the delivery-note weight and scans containers, and its
	 * default weighing category (code and id).
	 */
	@Override
	public DTOInwatecValidationInfo getWorkstationInfoForInwatec(String workstationCode, DTOInwatecValidationInfo info) throws ServerArchipelException {
		// This overload leaves PDA workstations out, so for a PDA or unknown code info comes back
		// unchanged.
		Workstation ws = (Workstation) getWorkstation(workstationCode);
		if (ws != null) {
			// Compares with the plant id the info came with; that id is overwritten at the end of
			// this method, so the comparisons must stay before it.
			info.setWorkstationDefinedOnPlant(ws.getPlant() != null && ws.getPlant().getID() == info.getPlantID());
			info.setWorkstationDefinedOnPlantDep(ws.getPlantDepartment() != null && ws.getPlantDepartment().getID() == info.getPlantDepartmentID());
			// The flags count only as "Y". The subquery takes the lowest weighing category id with
			// the default code; with none, getLong gives 0.
			firstRow("select WS.PRINTCONTAINERSTICKER, WS.DELNOTERECORDWEIGHT, WS.ALLOWSCANCONTAINERS, WS.DEFAULTWEIGHINGCATEGCODE,"
					+ " (select min(WC.WEIGHINGCATEGORY_ID) from WEIGHINGCATEGORY WC where WC.CODE = WS.DEFAULTWEIGHINGCATEGCODE)"
					+ " from WORKSTATION WS where WS.WORKSTATION_ID = ?", rs -> {
						info.setWorkstationPrintContainerSticker("Y".equals(rs.getString(1)));
						info.setWorkstationDelNoteRecordWeight("Y".equals(rs.getString(2)));
						info.setWorkstationAllowScanContainers("Y".equals(rs.getString(3)));
						info.setDefaultWeighingCategCode(rs.getString(4));
						info.setWeighingCategoryID(rs.getLong(5));
						return info;
					}, ws.getID());
			info.setWorkstationID(ws.getID());
			// -1 when the workstation has no business unit or plant.
			info.setBusinessUnitID(ws.getBusinessUnit() != null ? ws.getBusinessUnit().getID() : -1);
			info.setPlantID(ws.getPlant() != null ? ws.getPlant().getID() : -1);
		}
		return info;
	}
}
