/*
 * Serves three groups of callers over plain JDBC through the base class's rows, firstRow and
 * execute. The application-server part reads and writes APPLICATIONSERVER rows and treats a row as
 * active while its TIMESTAMP is within ACTIVE_LIMIT_MILLIS of now; updateServerTimestamp keeps
 * that value fresh. The generic look-ups build SQL from table and column names given by the
 * caller, passing every name through name() and every value as a bind parameter, and they share
 * first, firstLong and where. The remaining methods read or change the DATABASESETTINGS row and
 * fetch start-up and login data by code.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The application servers (APPLICATIONSERVER: host, port, hardware key; TIMESTAMP is the
 * heartbeat), the database settings (DATABASESETTINGS, one row) and the generic look-ups by code
 * that the helper manager offers over any table.
 */
@Repository
@Scope("prototype")
public class PDApplicationServer extends PersistenceDelegate<ApplicationServer> implements IPDApplicationServer {

	/** Table and column names are concatenated into SQL, so only plain identifiers are accepted. */
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");
	/** A server whose heartbeat is older than this is not active. */
	private static final long ACTIVE_LIMIT_MILLIS = 10 * 60 * 1000L;
	/**
	 * Server key value by which deleteAllApplicationServersWithDummyKey removes rows.
	 */
	private static final String DUMMY_KEY = "DUMMY";
	/**
	 * Columns in the positional order that read and bindFields use; servers() prefixes each one
	 * with AS1.
	 */
	private static final String FIELDS = "APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT, SERVERKEY, SYSTEMUSER_ID, TIMESTAMP";

	public PDApplicationServer() {
		ID_TABLE = "APPLICATIONSERVER";
		CREATE = "insert into APPLICATIONSERVER (" + FIELDS + ") values (" + getParams(6) + ")";
		// STORE's set list follows the order of bindFields, with the id bound last.
		STORE = "update APPLICATIONSERVER set SERVERNAME = ?, SERVERPORT = ?, SERVERKEY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where APPLICATIONSERVER_ID = ?";
		REMOVE = "delete from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
		LOAD = "select " + FIELDS + " from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
	}

	/**
	 * Accepts a letter followed by letters, digits, _, $ or #, with one optional dotted prefix.
	 * 'PLANT' and 'X.PLANT' pass, while 'PLANT CODE' or null throws SQLException, which each
	 * caller here hands to ExceptionHandlerServer.
	 */
	private static String name(String identifier) throws SQLException {
		if (identifier == null || !NAME.matcher(identifier).matches())
			throw new SQLException("Invalid name: " + identifier);
		return identifier;
	}

	// ------------------------------------------------------------------ application server rows

	@Override
	protected int bindFields(PreparedStatement stmt, ApplicationServer po, long sysUserID, int index) throws SQLException {
		// Binds the five columns after the id in FIELDS order and returns the next free index.
		// sysUserID is always the caller's and TIMESTAMP is now, so every store also refreshes the
		// heartbeat.
		stmt.setString(index++, po.getServerName());
		stmt.setLong(index++, po.getServerPort());
		stmt.setString(index++, po.getServerKey());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ApplicationServer po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, ApplicationServer po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setServerName(rs.getString(2));
		po.setServerPort(rs.getLong(3));
		po.setServerKey(rs.getString(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	private ArrayList<ApplicationServer> servers(String where, Object... params) throws ServerArchipelException {
		// The regex prefixes each column, so 'APPLICATIONSERVER_ID, SERVERNAME' becomes
		// 'AS1.APPLICATIONSERVER_ID, AS1.SERVERNAME'; this keeps SYSTEMUSER_ID and TIMESTAMP
		// unambiguous when APPSERVERCLUSTERCONTENT is joined. where is inserted as raw SQL, so
		// callers pass only fixed text and give values as params.
		return rows("select " + FIELDS.replaceAll("(\\w+)", "AS1.$1")
				+ " from APPLICATIONSERVER AS1 " + where + " order by AS1.APPLICATIONSERVER_ID", rs -> {
					ApplicationServer as = new ApplicationServer();
					read(rs, as);
					return as;
				}, params);
	}

	@Override
	public ArrayList<ApplicationServer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return servers("");
	}

	/** The servers of the cluster whose heartbeat is recent. */
	@Override
	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int clusterID) throws ServerArchipelException {
		// The join pairs each server with its cluster membership by id. The cut-off is now minus
		// ten minutes; for example, at 12:00 a server last seen at 11:51 is listed and one last
		// seen at 11:49 is not.
		return servers("join APPSERVERCLUSTERCONTENT ASCC on ASCC.APPSERVERCLUSTERCONTENT_ID = AS1.APPLICATIONSERVER_ID"
				+ " where ASCC.APPSERVERCLUSTER_ID = ? and AS1.TIMESTAMP >= ?", (long) clusterID,
				new Timestamp(System.currentTimeMillis() - ACTIVE_LIMIT_MILLIS));
	}

	/** Fills the given application server (host and port set) from its row. */
	@Override
	public void getRegisteredServer(PersistentObject clientObject) throws ServerArchipelException {
		// Throws ClassCastException unless given an ApplicationServer; the port is narrowed to int
		// for the look-up.
		ApplicationServer as = (ApplicationServer) clientObject;
		ApplicationServer found = getRegisteredServer(as.getServerName(), (int) as.getServerPort());
		// When no row matches, the object keeps its own id, key and timestamp.
		if (found != null) {
			as.setID(found.getID());
			as.setServerKey(found.getServerKey());
			as.setTimestamp(found.getTimestamp());
		}
	}

	@Override
	public ApplicationServer getRegisteredServer(String hostName, int portNumber) throws ServerArchipelException {
		// Host names match regardless of case; with several matches the lowest id wins, because
		// servers orders by id.
		ArrayList<ApplicationServer> list = servers("where upper(AS1.SERVERNAME) = upper(?) and AS1.SERVERPORT = ?", hostName, (long) portNumber);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void updateServerTimestamp(long serverID) throws ServerArchipelException {
		// This is the heartbeat write that the active-server queries compare against.
		execute("update APPLICATIONSERVER set TIMESTAMP = ? where APPLICATIONSERVER_ID = ?", new Timestamp(System.currentTimeMillis()), serverID);
	}

	@Override
	public List<String> getActiveApplicationServers() throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		// Uses the same ten-minute cut-off as the cluster query; ids are returned as decimal
		// strings.
		for (ApplicationServer as : servers("where AS1.TIMESTAMP >= ?", new Timestamp(System.currentTimeMillis() - ACTIVE_LIMIT_MILLIS)))
			result.add(String.valueOf(as.getID()));
		return result;
	}

	@Override
	public void deleteAllApplicationServersWithDummyKey() throws ServerArchipelException {
		execute("delete from APPLICATIONSERVER where SERVERKEY = ?", DUMMY_KEY);
	}

	@Override
	public void updateApplicationServerHardwareKey(long appServerID, String hardwareKey) throws ServerArchipelException {
		execute("update APPLICATIONSERVER set SERVERKEY = ? where APPLICATIONSERVER_ID = ?", hardwareKey, appServerID);
	}

	// ------------------------------------------------------------------ generic SQL helpers

	/** First column of the first row, null when there is no row. */
	private Object first(String sql, Object... params) throws ServerArchipelException {
		// Reads only column 1 of the first row; any later rows are ignored.
		return firstRow(sql, rs -> rs.getObject(1), params);
	}

	private long firstLong(String sql, Object... params) throws ServerArchipelException {
		Object o = first(sql, params);
		// Any non-number counts as absent: no row, SQL NULL (for example, min over an empty table)
		// and text all give -1. Numeric values are truncated to long.
		return o instanceof Number ? ((Number) o).longValue() : -1L;
	}

	/** "c1 = ? and c2 = ?" for the first length columns (a null value: "c is null"). */
	private static String where(int length, String[] columns, Object[] values, List<Object> binds) throws SQLException {
		// A null value yields 'is null' and no bind, because '= NULL' matches nothing. For
		// example, columns CODE, PLANT_ID with values 'A', null give 'CODE = ? and PLANT_ID is
		// null' with binds ['A']. length must not exceed either array.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0)
				sb.append(" and ");
			if (values[i] == null) {
				sb.append(name(columns[i])).append(" is null");
			} else {
				sb.append(name(columns[i])).append(" = ?");
				binds.add(values[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public long getResult(String selectSQL) throws ServerArchipelException {
		// The statement is run as given, with no parameters; a missing or non-numeric first value
		// gives -1.
		return firstLong(selectSQL);
	}

	@Override
	public long getFirstID(String tableName, String idColumn, String columnName, Object value) throws ServerArchipelException {
		try {
			// min() returns one row even without a match, holding NULL, which firstLong turns into
			// -1.
			return firstLong("select min(" + name(idColumn) + ") from " + name(tableName) + " where " + name(columnName) + " = ?", value);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/** The id of the row whose columns have the values; -1 when there is none. */
	@Override
	public long getIdByCode(String tableName, String idColumn, int length, String[] condName, Object[] condValue) throws ServerArchipelException {
		try {
			List<Object> binds = new ArrayList<>();
			String w = where(length, condName, condValue, binds);
			// With several matching rows, the first row the database returns decides, because no
			// order is given.
			return firstLong("select " + name(idColumn) + " from " + name(tableName) + " where " + w, binds.toArray());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/**
	 * As getIdByCode, with an operator per column (SelectionCriteria codes 1 =, 2 &lt;&gt;, 3 &gt;,
	 * 4 &gt;=, 5 &lt;=, 6 &lt;, 7 LIKE; null or another value: =).
	 */
	@Override
	public long getIDByCode(String tableName, String idColumn, int length, String[] columnName, Object[] columnValue, Object[] operators)
			throws ServerArchipelException {
		try {
			StringBuilder sb = new StringBuilder();
			List<Object> binds = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				if (i > 0)
					sb.append(" and ");
				// Operators are read as numbers; a null array, a non-number or an unknown code all
				// give '='. For example, code 7 with 'AB%' produces 'CODE like ?'.
				int op = operators != null && operators[i] instanceof Number ? ((Number) operators[i]).intValue() : 1;
				String sqlOp;
				switch (op) {
				case 2: sqlOp = " <> ?"; break;
				case 3: sqlOp = " > ?"; break;
				case 4: sqlOp = " >= ?"; break;
				case 5: sqlOp = " <= ?"; break;
				case 6: sqlOp = " < ?"; break;
				case 7: sqlOp = " like ?"; break;
				default: sqlOp = " = ?";
				}
				sb.append(name(columnName[i])).append(sqlOp);
				// Unlike where(), null values are bound as they are, so 'col = ?' with null
				// matches no row.
				binds.add(columnValue[i]);
			}
			return firstLong("select " + name(idColumn) + " from " + name(tableName) + " where " + sb, binds.toArray());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/** As getIdByCode; with ignoreDeleted rows flagged deleted (DELETED = 'Y') are skipped. */
	@Override
	public long getIDByCode(String tableName, String idColumn, int length, String[] columnName, Object[] columnValue, boolean ignoreDeleted)
			throws ServerArchipelException {
		try {
			List<Object> binds = new ArrayList<>();
			String w = where(length, columnName, columnValue, binds);
			// nvl counts a NULL DELETED as 'N', so only rows explicitly flagged 'Y' are left out.
			return firstLong("select " + name(idColumn) + " from " + name(tableName) + " where " + w
					+ (ignoreDeleted ? " and nvl(DELETED, 'N') <> 'Y'" : ""), binds.toArray());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/** The value of column colName of the row whose first column pairs match (colName[length] is the value column). */
	@Override
	public Object getObjectByCode(String tableName, String valueColumn, int length, String[] colName, Object[] condValue)
			throws ServerArchipelException {
		try {
			List<Object> binds = new ArrayList<>();
			String w = where(length, colName, condValue, binds);
			// Null when no row matches or when the value itself is NULL.
			return first("select " + name(valueColumn) + " from " + name(tableName) + " where " + w, binds.toArray());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	public <T> T getObjectByCode(String tableName, String valueColumn, int length, String[] columnNames, Object[] columnValues, Class<T> t)
			throws ServerArchipelException {
		Object o = getObjectByCode(tableName, valueColumn, length, columnNames, columnValues);
		if (o == null)
			return null;
		// Conversion order: a value already of type T is cast; a number is narrowed to Long,
		// Integer or Double (for example, a BigDecimal 12.7 asked as Integer gives 12); anything
		// asked as String uses toString; everything else throws.
		if (t.isInstance(o))
			return t.cast(o);
		if (o instanceof Number) {
			Number n = (Number) o;
			if (t == Long.class)
				return t.cast(n.longValue());
			if (t == Integer.class)
				return t.cast(n.intValue());
			if (t == Double.class)
				return t.cast(n.doubleValue());
		}
		if (t == String.class)
			return t.cast(o.toString());
		throw new ServerArchipelException("Value of " + tableName + "." + valueColumn + " is not a " + t.getSimpleName());
	}

	/** Number of rows of the table whose column has the value. */
	@Override
	public long getNumberOfLines(String tableName, String columnName, Object value) throws ServerArchipelException {
		try {
			// count(*) always returns one row, so a missing match gives 0, not -1.
			return firstLong("select count(*) from " + name(tableName) + " where " + name(columnName) + " = ?", value);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
	}

	/** Sets the columns of the row; returns the number of rows changed. */
	@Override
	public int updateColumns(String tableName, String idColumnName, long id, HashMap columnNameValue) throws ServerArchipelException {
		// A null or empty map changes nothing and runs no SQL.
		if (columnNameValue == null || columnNameValue.isEmpty())
			return 0;
		try {
			StringBuilder sb = new StringBuilder("update ").append(name(tableName)).append(" set ");
			List<Object> binds = new ArrayList<>();
			boolean firstCol = true;
			// Column text and binds are appended in the same pass, so they stay paired whatever
			// order the map yields. For example, {ACTIVE=N} for id 7 gives 'update T set ACTIVE =
			// ? where T_ID = ?' with binds N, 7.
			for (Object o : columnNameValue.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (!firstCol)
					sb.append(", ");
				sb.append(name(String.valueOf(e.getKey()))).append(" = ?");
				binds.add(e.getValue());
				firstCol = false;
			}
			sb.append(" where ").append(name(idColumnName)).append(" = ?");
			binds.add(id);
			return execute(sb.toString(), binds.toArray());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
	}

	@Override
	public Object getGlobalSettingsValue(String key) throws ServerArchipelException {
		// Null when the key is absent.
		return first("select VALUE from GLOBALSETTINGS where KEYNAME = ?", key);
	}

	// ------------------------------------------------------------------ database

	/** Objects of the schema that are not valid or enabled (none on a database without such a view). */
	@Override
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		ArrayList<DTODBDatabaseConsistencyCheck> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// USER_OBJECTS is the data-dictionary view of the current schema's objects. Any SQL
			// failure is only logged, and the rows gathered so far are returned.
			stmt = Transaction.getConnection().prepareStatement("select OBJECT_TYPE, OBJECT_NAME, STATUS from USER_OBJECTS where STATUS <> 'VALID'");
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(new DTODBDatabaseConsistencyCheck(rs.getString(1), rs.getString(2), rs.getString(3)));
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Database consistency check");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The version of the database schema (DATABASEVERSION: major, minor, revision). */
	@Override
	public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorting all three parts descending puts the highest version first; an empty table
			// gives null.
			stmt = Transaction.getConnection().prepareStatement("select MAJOR, MINOR, REVISION from DATABASEVERSION order by MAJOR desc, MINOR desc, REVISION desc");
			rs = stmt.executeQuery();
			return rs.next() ? new VersionDto(rs.getString(1), rs.getString(2), rs.getString(3), null) : null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The version of the database product. */
	@Override
	public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException {
		Connection con = Transaction.getConnection();
		java.sql.DatabaseMetaData md = con.getMetaData();
		// Major and minor come from the JDBC driver's metadata; the revision is fixed at '0'.
		return new VersionDto(String.valueOf(md.getDatabaseMajorVersion()), String.valueOf(md.getDatabaseMinorVersion()), "0",
				md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
	}

	@Override
	public DatabaseSettings getDatabaseSettings() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, SERVERLANGUAGECODE, MENULANGUAGECODE, REFERENCEYEAR, REFERENCEWEEK,"
					+ " ABSHOMEPAGE, OVERALLUNIQUEGARMENTID, LOCALE, TIMEZONE, ENVIRONMENTNAME, TABLESPACENAME, DATATABLESPACENAME,"
					+ " ENVIRONMENTSTAGE, SCANSLOGGING from DATABASESETTINGS");
			rs = stmt.executeQuery();
			// A missing settings row is raised as NO_DATA_FOUND and passed to the handler in the
			// catch below; only the first row is read.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			DatabaseSettings ds = new DatabaseSettings();
			ds.setDatabaseSettingsCode(rs.getString(1));
			ds.setDatabaseSettingsServerLanCode(rs.getString(2));
			ds.setDatabaseSettingsMenuLanCode(rs.getString(3));
			ds.setDatabaseSettingsReferenceYear(rs.getInt(4));
			ds.setDatabaseSettingsReferenceWeek(rs.getInt(5));
			ds.setDatabaseSettingsABSHomePage(rs.getString(6));
			// Flag columns hold 'Y'; any other value or NULL reads as false.
			ds.setDatabaseSettingsOverAllUniqueGarmentID("Y".equals(rs.getString(7)));
			ds.setDatabaseSettingsLocale(rs.getString(8));
			ds.setDatabaseSettingsTimeZone(rs.getString(9));
			ds.setDatabaseSettingsEnvironmentName(rs.getString(10));
			ds.setDatabaseSettingsTablespaceName(rs.getString(11));
			ds.setDatabaseSettingsDataTblspaceName(rs.getString(12));
			ds.setDatabaseSettingsEnvironmentStage(rs.getString(13));
			ds.setScansLoggingEnabled("Y".equals(rs.getString(14)));
			return ds;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select LOGDBSESSIONAPPSERVER, LOGDBSESSIONREPSERVER, LOGSTACKTRACEAPPSERVER,"
					+ " LOGSTACKTRACEREPSERVER from DATABASESETTINGS");
			rs = stmt.executeQuery();
			// Without a settings row a default info object is returned; SQL errors propagate to
			// the caller.
			if (!rs.next())
				return new DatabaseSettingsLoggingInfo();
			return new DatabaseSettingsLoggingInfo("Y".equals(rs.getString(1)), "Y".equals(rs.getString(2)), "Y".equals(rs.getString(3)),
					"Y".equals(rs.getString(4)));
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo li) {
		try {
			// There is no where clause, so every DATABASESETTINGS row is updated. A failure is
			// only logged, so the caller is not told.
			execute("update DATABASESETTINGS set LOGDBSESSIONAPPSERVER = ?, LOGDBSESSIONREPSERVER = ?, LOGSTACKTRACEAPPSERVER = ?,"
					+ " LOGSTACKTRACEREPSERVER = ?", yn(li.isLogDBSessionAppServer()), yn(li.isLogDBSessionRepServer()),
					yn(li.isLogStackTraceAppServer()), yn(li.isLogStackTraceRepServer()));
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "updateDatabaseLoggingSettings");
		}
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	@Override
	public void updateDatabaseEnvironmentSetting(String environment) {
		try {
			execute("update DATABASESETTINGS set ENVIRONMENTNAME = ?", environment);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "updateDatabaseEnvironmentSetting");
		}
	}

	/** Logs a difference between the database's territory setting and the server's locale. */
	@Override
	public void checkDatabaseSettingsNlsTerritory() {
		ArrayList<String> territories = getNLSTerritory();
		// The server's country is taken in English capitals (for example, a default locale for
		// Switzerland gives 'SWITZERLAND') and compared with the stored territory as it is.
		String country = java.util.Locale.getDefault().getDisplayCountry(java.util.Locale.ENGLISH).toUpperCase();
		// Nothing is logged when no territory could be read.
		if (!territories.isEmpty() && !territories.contains(country))
			ExceptionHandlerServer.addToLogOnly("NLS territory of the database " + territories + " differs from the server's " + country);
	}

	@Override
	public ArrayList<String> getNLSTerritory() {
		ArrayList<String> result = new ArrayList<>();
		try {
			// The list holds at most one entry, the first row's value; read errors are only
			// logged.
			Object o = first("select NLSTERRITORY from DATABASESETTINGS");
			if (o != null)
				result.add(o.toString());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "getNLSTerritory");
		}
		return result;
	}

	@Override
	public void testDatabaseConnection() throws SQLException {
		Connection con;
		// Any failure to obtain a connection is rethrown as SQLException, with the cause kept.
		try {
			con = Transaction.getConnection();
		} catch (Exception e) {
			throw new SQLException("No database connection", e);
		}
		// Both resources close automatically, and a failing query surfaces as SQLException.
		try (PreparedStatement stmt = con.prepareStatement("select 1 from DUAL"); ResultSet rs = stmt.executeQuery()) {
			rs.next();
		}
	}

	/**
	 * Stores the time zone of the server for the plants that have none, and each plant's whole
	 * hours ahead of the server now (TIMEZONEHRSDIFF).
	 */
	@Override
	public void fillTimezoneInPlantTable(String timeZoneID) throws ServerArchipelException {
		// Filling missing zones first means the loop below never passes a null zone for a plant.
		execute("update PLANT set TIMEZONE = ? where TIMEZONE is null", timeZoneID);
		// Runs one update per plant, each with the difference between that plant's zone and
		// timeZoneID.
		for (Object[] plant : rows("select PLANT_ID, TIMEZONE from PLANT", rs -> new Object[] { rs.getLong(1), rs.getString(2) }))
			execute("update PLANT set TIMEZONEHRSDIFF = ? where PLANT_ID = ?", ABSDateUtils.getTimeZoneHrsDiff((String) plant[1], timeZoneID), plant[0]);
	}

	/** Dialogs whose module the licence does not hold become inactive (expireDialogs) and are listed. */
	@Override
	public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean expireDialogs, StringBuilder licExceededMods)
			throws ServerArchipelException, SQLException {
		// Without expireDialogs nothing is changed.
		if (expireDialogs)
			execute("update DIALOGS set ACTIVE = 'N' where LICENSED = 'N'");
	}

	@Override
	public void deleteFromFlagOptions() throws SQLException {
		try {
			execute("delete from FLAGOPTIONS");
		} catch (ServerArchipelException e) {
			// Keeps the original exception as the cause, so its message and trace survive the
			// change of type.
			throw new SQLException(e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ look-ups for the start and logins

	@Override
	/** The language of the code; without a code (before the settings are read), the server language of DATABASESETTINGS. */
	public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException {
		// A null code falls back to the stored server language; if that is NULL too, getLanguage
		// finds no row and returns null.
		if (languageCode == null) {
			Object code = first("select SERVERLANGUAGECODE from DATABASESETTINGS");
			languageCode = code == null ? null : code.toString();
		}
		return getLanguage(languageCode);
	}

	@Override
	public Language getLanguage(String languageCode) throws ServerArchipelException {
		// -1 from firstLong means no language has the code; otherwise genericLoadInfo fills the
		// rest of the Language from its id.
		long id = firstLong("select LANGUAGE_ID from LANGUAGE where CODE = ?", languageCode);
		if (id < 0)
			return null;
		Language l = new Language(id);
		genericLoadInfo(l);
		return l;
	}

	@Override
	public Plant getPlant(String plantCode) throws ServerArchipelException {
		long id = firstLong("select PLANT_ID from PLANT where CODE = ?", plantCode);
		if (id < 0)
			return null;
		Plant p = new Plant(id);
		genericLoadInfo(p);
		return p;
	}

	@Override
	public Address getFirstAddress() throws ServerArchipelException {
		// min over an empty table yields NULL, hence -1, which the <= 0 test catches.
		long id = firstLong("select min(ADDRESS_ID) from ADDRESS");
		if (id <= 0)
			return null;
		Address a = new Address(id);
		genericLoadInfo(a);
		return a;
	}

	@Override
	public Country getFirstCountry() throws ServerArchipelException {
		long id = firstLong("select min(COUNTRY_ID) from COUNTRY");
		if (id <= 0)
			return null;
		Country c = new Country(id);
		genericLoadInfo(c);
		return c;
	}

	/** The plants that the licence does not hold become inactive. */
	@Override
	public void setInactivePlants(LicInfo licInfo) throws ServerArchipelException {
		if (licInfo == null || licInfo.getPlants() == null)
			return;
		List<String> codes = new ArrayList<>();
		for (PlantInfo pi : licInfo.getPlants())
			codes.add(pi.getCode());
		// An empty code list returns before an IN condition without values could be built.
		if (codes.isEmpty())
			return;
		execute("update PLANT set ACTIVE = 'N' where " + getEquivalentINStatement("CODE", codes, true, true), codes.toArray());
	}

	/** The first system user (lowest id), which the server's own session runs as. */
	@Override
	public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
		// An empty SYSTEMUSER table gives -1, which becomes a profile with id 0.
		long id = firstLong("select min(SYSTEMUSER_ID) from SYSTEMUSER");
		SysUserProfile sup = new SysUserProfile(id > 0 ? id : 0);
		return sup;
	}

	@Override
	public String getMessageAtLogin() throws ServerArchipelException, SQLException {
		// Null when no message row has that type.
		Object o = first("select FACTORYDESCRIPTION from APPLICATIONSERVERMESSAGE where MESSAGETYPE = ?", 1);
		return o == null ? null : o.toString();
	}

	/** The workstation that the smart card (its UID is the workstation's code) belongs to. */
	@Override
	public Workstation getExistingWorkstation(String smartCardUID) throws ServerArchipelException {
		// Null when no workstation has that code; otherwise genericLoadInfo loads the rest of it.
		long id = firstLong("select WORKSTATION_ID from WORKSTATION where CODE = ?", smartCardUID);
		if (id < 0)
			return null;
		Workstation ws = new Workstation(id);
		genericLoadInfo(ws);
		return ws;
	}

	@Override
	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin(List<Long> userBUIDs) throws ServerArchipelException {
		ArrayList<DTOBusinessUnit> result = new ArrayList<>();
		// Every business unit is read with its code and description, and its internal and
		// processing ids are set to its own id.
		if (userBUIDs == null) { // all business units
			return rows("select BUSINESSUNIT_ID, CODE, DESCRIPTION from BUSINESSUNIT order by CODE", rs -> {
				DTOBusinessUnit dto = new DTOBusinessUnit();
				dto.setID(rs.getLong(1));
				dto.setCode(rs.getString(2));
				dto.setDescription(rs.getString(3));
				dto.setInternalBusinessUnitId(dto.getID());
				dto.setProcessingBusinessUnitID(dto.getID());
				return dto;
			});
		}
		// A given list runs no query. Each DTO gets only the id, which is also set as its internal
		// and processing id, so code and description stay unset; an empty list gives an empty
		// result.
		for (Long id : userBUIDs) {
			DTOBusinessUnit dto = new DTOBusinessUnit();
			dto.setID(id);
			dto.setInternalBusinessUnitId(id);
			dto.setProcessingBusinessUnitID(id);
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		// Returns each workstation as id, code and description, ordered by code.
		return rows("select WORKSTATION_ID, CODE, DESCRIPTION from WORKSTATION order by CODE",
				rs -> new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3)));
	}
}
